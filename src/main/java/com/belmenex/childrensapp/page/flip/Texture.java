package com.belmenex.childrensapp.page.flip;

/**
 * A page picture as the page-curl renderer holds it. The OpenGL drawing is not part of this build,
 * so a texture is only ever valid until destroyed.
 */
public class Texture {
	private boolean destroyed = false;

	public boolean isDestroyed() {
		return destroyed;
	}
}
