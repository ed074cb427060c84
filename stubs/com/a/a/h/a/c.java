// Stand-in for the obfuscated image loader's animation type (Glide 3's GlideAnimation); no caller
// uses it.
package com.a.a.h.a;

public interface c {
}
