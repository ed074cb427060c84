// Stand-in for the obfuscated player's player type (ExoPlayer 2.5 Player) with its event listener,
// cut down to the calls the app overrides; a(boolean) is onLoadingChanged.
package com.google.android.exoplayer2;

public interface q {

    interface a {
        void a();

        void a(boolean loading);

        void b();

        void c();

        void d();
    }
}
