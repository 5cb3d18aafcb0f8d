/*
 * Sets up the emulator once per JVM: an EmulatorContext with a display component that draws no UI,
 * a desktop input method, device display and font manager, and resources loaded from the test
 * classpath. The device built from that context and a ChatMidlet made current are installed in the
 * emulator's static holders, which later Font, Image and screen code reads. install() is
 * synchronized and guarded by a flag, so each test class can call it from @BeforeClass.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Gives a plain JVM the emulator's device, which Font and Image need, and a current MIDlet, through
 * whose class the emulator finds image resources.
 */
final class TestDevice {
    /**
     * Set only after every step has succeeded, so an install that throws is attempted again on the
     * next call.
     */
    private static boolean installed;

    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test classpath, relative to this class.
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Platform requests are always refused.
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        MIDletBridge.setCurrentMIDlet(new ChatMidlet());
        installed = true;
    }
}
