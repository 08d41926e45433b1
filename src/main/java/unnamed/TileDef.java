package unnamed;

public final class TileDef
{
    private short code;
    private byte type; 
    private AnimatedSprite2 params; 
    private int param;

    /**
     * Only type 0 builds an object: a SpriteLayer showing a copy of the sprite set to sequence
     * param. Every other type gives null.
     */
    public final SpriteLayer toPacket()
    {
        switch(type) 
        {
            case 0:                     
            {
                SpriteLayer mapObject = new SpriteLayer();
                AnimatedSprite2 sprite;
                (sprite = new AnimatedSprite2(params)).setSequence(param);
                mapObject.setView(sprite);
                mapObject.setType(type);
                return mapObject;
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

    public final void setParams(AnimatedSprite2 params)
    {
        this.params = params;
    } 

    public final void setParam(int param)
    {
        this.param = param;
    }
}
