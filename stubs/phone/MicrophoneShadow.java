/*
 * Stand-in for the phone's microphone: a Robolectric shadow of android.media.MediaRecorder that
 * hears a 16-bit PCM WAV file instead of a mic. The file is named by the system property
 * soundmeter.wav; without it, prepare() fails as it does on a device without a microphone.
 */
package phone;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

@Implements(MediaRecorder.class)
public class MicrophoneShadow {
	public static final String WAV_PROPERTY = "soundmeter.wav";

	/** True while some recorder holds the microphone. */
	public static boolean inUse;

	private short[] samples;
	private int samplesPer100ms;
	private int position;
	private boolean recording;

	@Implementation
	protected void prepare() throws IOException {
		String wav = System.getProperty(WAV_PROPERTY);
		if (wav == null) {
			throw new IOException("no microphone");
		}
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(wav))) {
			AudioFormat format = in.getFormat();
			if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
					|| format.getSampleSizeInBits() != 16) {
				throw new IOException(wav + " is not 16-bit PCM");
			}
			byte[] data = in.readAllBytes();
			samples = new short[data.length / 2];
			ByteBuffer.wrap(data).order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN
					: ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
			samplesPer100ms = Math.round(format.getSampleRate() / 10) * format.getChannels();
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		}
	}

	@Implementation
	protected void start() {
		if (samples == null) {
			throw new IllegalStateException("start() before prepare()");
		}
		recording = inUse = true;
	}

	@Implementation
	protected void stop() {
		if (!recording) {
			throw new IllegalStateException("stop() while not recording");
		}
		recording = inUse = false;
	}

	@Implementation
	protected void release() {
		recording = inUse = false;
		samples = null;
	}

	/** The peak |sample| of the next 100 ms of the file, which loops at its end. */
	@Implementation
	protected int getMaxAmplitude() {
		if (!recording) {
			throw new IllegalStateException("getMaxAmplitude() while not recording");
		}
		// MediaRecorder gives the peak sampled since the last call, and 0 on the first call. This
		// stub ignores time and returns the peak of the next 100 ms of the file on every call, the
		// first included.
		int peak = 0;
		for (int i = 0; i < samplesPer100ms; i++) {
			peak = Math.max(peak, Math.abs(samples[position]));
			position = (position + 1) % samples.length;
		}
		return peak;
	}
}
