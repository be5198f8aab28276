package unnamed;

public class FixedContentScreen extends GameScreenCanvas
{
	public FixedContentScreen(int coverId, MenuView painter, Window adapter)
	{
		// This screen always passes false for the last constructor argument.
		super(coverId, painter, adapter,false);
	}

	protected final  void paintLayers(GraphicsCanvas g)
	{
		// marks the whole content for repainting on every paint
		this.dirty = true;
		super.paintLayers(g);
	}
	
}
