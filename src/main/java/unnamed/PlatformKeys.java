package unnamed;

/**
 * Detects the host device's platform and records its key codes.
 *
 * Known vendor classes are probed by name; the first one found selects the platform code and may
 * override the soft key, back, clear and select key codes read by the input layer.
 */
public final class PlatformKeys {

    private static int platform = -1;

    static int cancelKey = Integer.MIN_VALUE;
    static int clearKey = -8;
    static int leftSoftKey = -6;
    static int rightSoftKey = -7;
    static int backKey = -7;
    static int selectKey = -5;


    public static int detectPlatform(){
        // Detection runs once; later calls return the cached code.
        if(platform == -1){
	    String str = System.getProperty("microedition.platform"); //$NON-NLS-1$
            // get the platform string if we can
            String microedition_platform = (str != null) ? str.toLowerCase(): null;

            try{
                // Probes run in a fixed order and the first class found wins, so a device with
                // several vendor classes takes the earliest match.
                Class.forName("com.motorola.funlight.FunLight"); //$NON-NLS-1$
                leftSoftKey = -21;
                rightSoftKey = -22;
                selectKey = -20;
                platform = 2;
            } catch(ClassNotFoundException ex){
                try{
                    Class.forName("com.siemens.mp.game.Light"); //$NON-NLS-1$
                    leftSoftKey = -1;
                    rightSoftKey = -4;
                    platform = 128;
                } catch(ClassNotFoundException ex2){
                    try{
                        Class.forName("org.kwis.msp.lcdui.Jlet"); //$NON-NLS-1$
                        leftSoftKey = -202;
                        rightSoftKey = -203;
                        clearKey = -204;
                        platform = 64;
                    } catch(ClassNotFoundException ex3){
                        try{
                            Class.forName("com.samsung.util.LCDLight"); //$NON-NLS-1$
                            leftSoftKey = -6;
                            rightSoftKey = -7;
                            platform = 16;
                        } catch(ClassNotFoundException ex4){
                            try{
                                Class.forName("com.nokia.mid.ui.FullCanvas"); //$NON-NLS-1$
                                leftSoftKey = -6;
                                rightSoftKey = -7;

                                // Devices with this class are split by the platform property, so
                                // its prefix decides between codes 32 and 1.
                                if(microedition_platform != null && microedition_platform.startsWith("sonyericsson")){ //$NON-NLS-1$
                                    platform = 32;
                                } else platform = 1;
                            } catch(ClassNotFoundException ex5){
                                try{
                                    Class.forName("net.rim.device.api.system.Application"); //$NON-NLS-1$
                                    leftSoftKey = 113;
                                    rightSoftKey = 112;
                                    backKey = 111;
                                    platform = 16384;
                                } catch(ClassNotFoundException ex6){
                                    try{
                                        // A desktop Swing class marks an emulator-like host and
                                        // keeps the default key codes.
                                        Class.forName("javax.swing.JFrame"); //$NON-NLS-1$
                                        platform = 512;
                                    } catch(ClassNotFoundException ex7){
                                        // When no probe matches, the default key codes stay in
                                        // place.
                                        platform = 32768;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return platform;
    }


    /**
     * Returns true unless the detected platform is 64; the key code is not consulted.
     */
    public static boolean isSupported(int key){
        boolean result = true;

        if(detectPlatform() == 64) result = false;
        return result;
    }


}
