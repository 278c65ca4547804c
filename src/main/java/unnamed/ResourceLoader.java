package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Static helpers that read bytes, text and images through PakStream, and a Callback that writes
 * its operand into one field of a Particle chosen by its opcode.
 */
public class ResourceLoader implements Callback {

    private int opcode;
    private int operand;


    public ResourceLoader(){
    }


    public ResourceLoader(int opcode, int operand){
        this.opcode = opcode;
        this.operand = operand;
    }


    /**
     * applies the property described by the opcode to the target item. Opcode 4 moves the
     * item along x by the operand; opcode 5 sets dx and clears dy and dz.
     */
    public void handle(Particle item, int eventCode){
        switch(opcode){
        case 0:
            item.state = operand;
            break;
        case 1:
            item.mode = operand;
            break;
        case 2:
            item.style = operand;
            break;
        case 3:
            item.flags = operand;
            break;
        case 4:
            item.x += operand;
            break;
        case 5:
            item.dx = operand;
            // Opcode 5 replaces any existing dy and dz motion with zero.
            item.dy = 0;
            item.dz = 0;
            break;
        }
    }


    public static String readText(String source){
        byte buf[] = null;
        String str = null;

        buf = readBytes(source);
        if(buf != null && buf.length > 0){
            try{
                str = new String(buf, 0, buf.length, "UTF-8");
            } catch(Exception ex){ str = null; }
        }
        return str;
    }


    public static byte[] readBytes(String filename){
        PakStream in = null;
        byte[] data = null;
        int len = 0;
        int offset = 0;

        try{
            in = PakStream.open(filename);
            // The buffer is sized from available(), so the read assumes the whole resource is
            // available at once.
            data = new byte[in.available()];
            if(in == null || data == null) throw new NullPointerException();

            do{
                len = in.read(data, offset, data.length - offset);
                offset += len;
            } while(len != -1 && offset < data.length);
            in.close();
        } catch(Exception ex){
            data = null;
            try{ if(in != null) in.close(); } catch(Exception e){}
        }
        return data;
    }


    public static Image loadImage(String filename){
        DataInputStream in = null;
        Image result = null;

        try{
            in = PakStream.open(filename);
            result = Image.createImage(in);
            in.close();
        } catch(Exception ex){
            try{ if(in != null) in.close(); } catch(Exception e){}
        }
        // Returns null when the file cannot be opened or decoded.
        return result;
    }


}
