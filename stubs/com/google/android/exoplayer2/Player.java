// Stand-in for the player type (ExoPlayer 2.5 Player) with its event listener, cut down to the
// calls the app overrides.
package com.google.android.exoplayer2;

public interface Player {

    interface EventListener {
        void a();

        void onLoadingChanged(boolean isLoading);

        void b();

        void c();

        void d();
    }
}
