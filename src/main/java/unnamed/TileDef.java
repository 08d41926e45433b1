/*
 * Describes one tile kind through setters: a code, a type, a FrameSprite and a sequence index.
 * createLayer turns a type-0 definition into a SpriteLayer showing a new FrameSprite built from
 * the stored sprite and set to that sequence, so the sequence should be set before layers are
 * made.
 */
package unnamed;

public final class TileDef
{
    private short code;
    private byte type; 
    private FrameSprite sprite; 
    private int sequence;

    /**
     * Only type 0 builds an object: a SpriteLayer showing a copy of the sprite set to sequence
     * sequence. Every other type gives null.
     */
    public final SpriteLayer createLayer()
    {
        switch(type) 
        {
            case 0:                     
            {
                SpriteLayer layer = new SpriteLayer();
                FrameSprite copy;
                (copy = new FrameSprite(sprite)).setSequence(sequence);
                layer.setView(copy);
                // The layer takes the tile's type, which is always 0 on this path.
                layer.setType(type);
                return layer;
            }
             case 2:                     
             {
                 return null;
             }
        }

        return null;
    }

    public final short getCode()
    {
        return code;
    }

    public final void setCode(short code)
    {
        this.code = code;
    }

    public final byte getType()
    {
        return type;
    } 

    public final void setType(byte type)
    {
        this.type = type;
    } 

    public final void setSprite(FrameSprite sprite)
    {
        this.sprite = sprite;
    } 

    public final void setSequence(int sequence)
    {
        this.sequence = sequence;
    }
}
