package unnamed;

public final class ActionRecord
{
    private short code;
    private byte type; 
    private FrameSprite params; 
    private int param;

    /**
     * Only type 0 builds an object: a BattleScreen showing a copy of the sprite set to sequence
     * param. Every other type gives null.
     */
    public final BattleScreen toPacket()
    {
        switch(type) 
        {
            case 0:                     
            {
                BattleScreen mapObject = new BattleScreen();
                FrameSprite sprite;
                (sprite = new FrameSprite(params)).setSequence(param);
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

    public final void setParams(FrameSprite params)
    {
        this.params = params;
    } 

    public final void setParam(int param)
    {
        this.param = param;
    }
}
