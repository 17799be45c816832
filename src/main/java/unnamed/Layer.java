package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base menu entry with a caption; subclasses override the
 * lifecycle and paint hooks.
 */
public class Layer {
	GameString caption;
	/** optional component linked to this entry */
	public Component node;
	Component defaultNode;
	public boolean selected = false;
	int index;

	public Layer(GameString label, int id) {
		this.caption = label;
		this.index = id;
	}

	public Layer(GameString label) {
		this.caption = label;
		// An index of -1 marks an entry built without an id.
		this.index = -1;
	}

	public Layer(GameString label, Component page, int id) {
		this(label, id);
		this.node = page;
		// A pending value the page already has is kept, and the page's overlay always points back
		// to this entry.
		if (page.pending == null) {
			page.pending = this.defaultNode;
		}
		page.overlay = this;
	}

	public void start() {
	}

	public void stop() {
	}

	public void paint(Graphics graphics, int originX, int originY) {
	}

	public void update() {
	}

}
