package au.com.norlenex.mine.framework;

/**
 * A texture loaded by AndroidGLGame.createSprite, drawn at the size it was created with.
 */
public class GLSprite {

	/**
	 * GL texture name from glGenTextures.
	 */
	final int textureName;
	private final int width;
	private final int height;

	GLSprite(int textureName, int width, int height) {
		this.textureName = textureName;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
