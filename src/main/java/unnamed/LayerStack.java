/*
 * Keeps an ordered stack of Drawable layers and paints them from index 0 up, so later layers draw
 * over earlier ones. Layers can be added at once, inserted at an index, or queued with
 * addPendingLayer. Queued layers join the top of the stack at the start of the next paint. During
 * paint, a layer reporting isFinished() is dropped. A layer at depth 1 gets the shared background
 * drawn beneath it when FilmRunner.screenMode is 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayerStack {
    private Drawable[] layers;
    private int layerCount;
    private Vector pendingLayers;

    public LayerStack() {
        this.layers = new Drawable[5];
    }

    public final void addPendingLayer(Drawable layer) {
        if (this.pendingLayers == null) {
            this.pendingLayers = new Vector(5, 1);
        }
        this.pendingLayers.addElement(layer);
    }

    public final void addLayer(Drawable layer) {
        // When the array is full it grows by exactly one slot, so each add past capacity copies
        // the whole array.
        if (this.layerCount == this.layers.length) {
            Drawable[] expanded = new Drawable[this.layerCount + 1];
            System.arraycopy(this.layers, 0, expanded, 0, this.layerCount);
            this.layers = expanded;
        }
        this.layers[this.layerCount] = layer;
        this.layerCount++;
    }

    public final void insertLayer(Drawable layer, int index) {
        if (index > this.layerCount) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("unable to insert layer at index [").append(index).append("] when the size is [").append(this.layerCount).append("].").toString());
        }

        // Any earlier entry of the same layer is removed first, so the layer does not appear
        // twice. That removal can shrink layerCount, hence the clamp: with 3 layers, moving the
        // top one to index 3 leaves 2 layers and inserts at 2.
        this.removeLayer(layer);
        if (index > this.layerCount) {
            index = this.layerCount;
        }

        Drawable[] arr = this.layers;
        // Growth here adds four spare slots, and a new array is also made when the target index
        // equals the array length.
        if (this.layerCount == arr.length || index == arr.length) {
            Drawable[] newArr = new Drawable[this.layerCount + 4];
            System.arraycopy(this.layers, 0, newArr, 0, this.layerCount);
            arr = newArr;
        }

        for (int i = this.layerCount; i > index; i--) {
            arr[i] = arr[i - 1];
        }
        arr[index] = layer;
        this.layers = arr;
        this.layerCount++;
    }

    /**
     * Scans the layerCount filled entries and returns 0 when nothing matches.
     */
    public final int indexOf(Drawable layer) {
        for (int i = 0; i < this.layerCount; i++) {
            if (this.layers[i].equals(layer)) {
                return i;
            }
        }
        return 0;
    }

    public final void removeLayer(Drawable layer) {
        Drawable[] arr = this.layers;
        boolean shift = false;

        // Matches by identity, unlike indexOf's equals, and removes only the first match. Every
        // later entry shifts one slot down, and the freed last slot is nulled.
        for (int i = 0; i < this.layerCount; i++) {
            Drawable current = arr[i];
            if (shift) {
                arr[i] = arr[i + 1];
            } else if (current == layer) {
                shift = true;
                this.layerCount--;
                if (i != this.layerCount) {
                    arr[i] = arr[i + 1];
                }
            }
        }

        if (shift) {
            arr[this.layerCount] = null;
        }
    }

    public final void paint(Graphics g) {
        // Pending layers are merged before drawing, so ones queued since the last paint appear on
        // top this frame.
        if (this.pendingLayers != null) {
            for (int i = 0; i < this.pendingLayers.size(); i++) {
                this.addLayer((Drawable) this.pendingLayers.elementAt(i));
            }
            this.pendingLayers.removeAllElements();
            this.pendingLayers = null;
        }

        g.translate(0, 0);

        // A layer whose isFinished() is true is dropped from the stack here; i steps back so the
        // entry that slid into its slot is painted this frame too.
        for (int i = 0; i < this.layerCount; i++) {
            Drawable layer = this.layers[i];
            if (layer.isFinished()) {
                this.removeLayer(layer);
                i--;
            } else {
                if (layer.getDepth() == 1 && FilmRunner.screenMode == 1) {
                    FrameDrawer.drawBackground(g);
                }
                layer.render(g);
            }
        }

        g.translate(0, 0);
    }
}
