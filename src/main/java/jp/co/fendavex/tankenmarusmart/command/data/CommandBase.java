/*
 * Base class for protocol commands. setPacket stores a received packet and parses it. makePacket
 * builds this command's frame and wraps it in a new Packet.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public abstract class CommandBase {
    
    protected Packet mPacket;

    protected void parseCommandFrame() {
        throw new UnsupportedOperationException("parseCommandFrame Unimplemented.CommandNo:"+String.format("%02x", mPacket.getCommandNo()));
    }
    
    protected byte[] makeCommandFrame() {
        throw new UnsupportedOperationException("makeCommandFrame Unimplemented.");
    }

    public Packet getPacket() {
        return mPacket;
    }
    
    public void setPacket(Packet packet) {
        mPacket = packet;
        // Parsing runs as soon as the packet is stored, so a subclass that does not override
        // parseCommandFrame throws here.
        parseCommandFrame();
    }
    
    public void makePacket(){
        mPacket = new Packet();
        byte[] commandFrame = makeCommandFrame();
        mPacket.makePacket((byte) 90,commandFrame);
    }
}
