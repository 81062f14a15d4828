/*
 * Stand-in for the sound card (a device, not rebuilt here): a Java Sound MixerProvider with one
 * mixer whose TargetDataLine plays the 44.1 kHz 16-bit stereo WAV named by the system property
 * "soundcard.wav", paced in real time and looping. Without the property it offers no mixer, so a
 * real sound card is never shadowed. Used by the tests and the start without a sound card only.
 */
package soundcard;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {

    static final String PROPERTY = "soundcard.wav";
    static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);
    static final Mixer.Info MIXER_INFO = new Mixer.Info("WAV sound card", "stubs", "Plays the WAV file in " + PROPERTY, "1") { };
    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, FORMAT);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return System.getProperty(PROPERTY) == null ? new Mixer.Info[0] : new Mixer.Info[] {MIXER_INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (!MIXER_INFO.equals(info) || System.getProperty(PROPERTY) == null) {
            throw new IllegalArgumentException("No such mixer: " + info);
        }
        return new WavMixer();
    }

    /** What the mixer and its line share as lines: no controls, no listeners. */
    abstract static class StubLine implements Line {
        boolean open;
        public void open() throws LineUnavailableException { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped, so no open, close, start or stop events are ever sent, unlike
         * Java Sound lines, which notify registered listeners when their status changes.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    static class WavMixer extends StubLine implements Mixer {
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Mixer.Info getMixerInfo() { return MIXER_INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE_INFO}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Not supported: " + info);
            }
            return new WavLine();
        }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        /**
         * Always empty even while a WavLine is open, whereas a Java Sound mixer lists its
         * currently open target lines.
         */
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** The capture line: the WAV's bytes, looped, each read handed out once its audio time has passed. */
    static class WavLine extends StubLine implements TargetDataLine {
        private byte[] data;
        private long delivered;
        private long startNanos;
        private boolean running;

        public Line.Info getLineInfo() { return LINE_INFO; }
        /**
         * The requested format and buffer size are ignored and the line always opens in FORMAT.
         */
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(); }
        public void open(AudioFormat format) throws LineUnavailableException { open(); }

        @Override
        public void open() throws LineUnavailableException {
            File file = new File(System.getProperty(PROPERTY, ""));
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
                if (!in.getFormat().matches(FORMAT)) {
                    throw new LineUnavailableException(file + " is not 44.1 kHz 16-bit stereo: " + in.getFormat());
                }
                data = in.readAllBytes();
            } catch (IOException | UnsupportedAudioFileException ex) {
                throw new LineUnavailableException("Cannot play " + file + ": " + ex);
            }
            delivered = 0;
            super.open();
        }

        public int read(byte[] b, int off, int len) {
            if (!open) {
                return 0;
            }
            len -= len % FORMAT.getFrameSize();
            long due = startNanos + (long) ((delivered + len) / (FORMAT.getFrameRate() * FORMAT.getFrameSize()) * 1e9);
            try {
                for (long wait = due - System.nanoTime(); wait > 0; wait = due - System.nanoTime()) {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return 0;
            }
            for (int i = 0; i < len; i++) {
                b[off + i] = data[(int) ((delivered + i) % data.length)];
            }
            delivered += len;
            return len;
        }

        public void start() {
            if (!running) {
                startNanos = System.nanoTime() - (long) (delivered / (FORMAT.getFrameRate() * FORMAT.getFrameSize()) * 1e9);
            }
            running = true;
        }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public void drain() { }
        public void flush() { }
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return data == null ? 0 : data.length; }
        /**
         * Always 0, whereas a Java Sound TargetDataLine reports how many bytes can be read without
         * blocking.
         */
        public int available() { return 0; }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public long getLongFramePosition() { return delivered / FORMAT.getFrameSize(); }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / FORMAT.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
