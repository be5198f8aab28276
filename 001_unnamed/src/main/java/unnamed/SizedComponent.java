/*
 * Base drawable with a public width, height, resources and visible flag; visible starts true, and
 * subclasses such as CountBadge draw the content.
 */
package unnamed;

public abstract class SizedComponent
  implements Drawable
{
  public int width;
  public int height;

  public ContextFactory resources;
  public boolean visible;

  public SizedComponent(int width, int height, ContextFactory res)
  {
    visible = true;

    this.width = width;
    this.height = height;
    resources = res;
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  public boolean isVisible() {
    return visible;
  }
}
