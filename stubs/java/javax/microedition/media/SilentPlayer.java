/*
 * Part of the stand-in for the phone's media system (see Manager): a Player over audio data
 * already read into memory. It plays silently: the media time runs on System.currentTimeMillis
 * while STARTED, and at the end of the data it posts END_OF_MEDIA and goes back to PREFETCHED.
 * Events are the PlayerListener constants themselves, delivered in order from one daemon thread
 * per player (the thread also watches the clock; it ends while the player is not started).
 */
package javax.microedition.media;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * Stands in for an MMAPI player over audio bytes held in memory, but produces no sound. While
 * STARTED, media time comes from the wall clock. PlayerListener events are queued and delivered in
 * order by one daemon thread per player, and that thread also ends playback at the duration, which
 * is read from the WAV or MP3 headers rather than found by decoding.
 */
final class SilentPlayer implements Player, Runnable {

	private static final int[] MPEG1_L3_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MPEG2_L3_KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] MPEG1_RATES = { 44100, 48000, 32000 };

	private byte[] data;
	private final String contentType;
	private final long duration; // microseconds
	private int state = UNREALIZED;
	private long mediaTime; // microseconds; while STARTED, the media time at clockStart
	private long clockStart; // System.currentTimeMillis() when the clock last (re)started
	private int loopCount = 1, loopsDone;
	private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
	private final List<Object[]> events = new ArrayList<Object[]>(); // {event, eventData}
	private Thread thread;
	private final Volume volume = new Volume();

	SilentPlayer(byte[] data) throws MediaException {
		this.data = data;
		long wav = wavDuration(data);
		contentType = wav >= 0 ? "audio/x-wav" : "audio/mpeg";
		duration = wav >= 0 ? wav : mp3Duration(data);
	}

	/** Duration from the RIFF header (data chunk size / byte rate), or -1 if this is no WAV. */
	private static long wavDuration(byte[] d) throws MediaException {
		if (!is(d, 0, "RIFF") || !is(d, 8, "WAVE")) {
			return -1;
		}
		long byteRate = 0;
		for (long p = 12; p + 8 <= d.length;) {
			long size = le32(d, (int) p + 4);
			int body = (int) p + 8;
			if (is(d, (int) p, "fmt ") && body + 12 <= d.length) {
				byteRate = le32(d, body + 8);
			} else if (is(d, (int) p, "data") && byteRate > 0) {
				return Math.min(size, d.length - body) * 1000000L / byteRate;
			}
			p = body + size + (size & 1);
		}
		throw new MediaException("No audio data in the WAV file");
	}

	/** Duration of constant-bitrate MPEG audio from its first Layer III frame header. */
	private static long mp3Duration(byte[] d) throws MediaException {
		int start = 0;
		if (is(d, 0, "ID3") && d.length >= 10) {
			start = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f))
					+ ((d[5] & 0x10) != 0 ? 10 : 0); // ID3v2.4 footer
		}
		int end = d.length - (d.length - 128 >= start && is(d, d.length - 128, "TAG") ? 128 : 0); // ID3v1
		for (int i = start; i + 4 <= end; i++) {
			if ((d[i] & 0xff) != 0xff || (d[i + 1] & 0xe0) != 0xe0) {
				continue;
			}
			int version = (d[i + 1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
			int layer = (d[i + 1] >> 1) & 3; // 1: Layer III
			int bitrateIndex = (d[i + 2] >> 4) & 15, rateIndex = (d[i + 2] >> 2) & 3;
			if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				continue;
			}
			int kbps = (version == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[bitrateIndex];
			int rate = MPEG1_RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
			int next = i + (version == 3 ? 144000 : 72000) * kbps / rate + ((d[i + 2] >> 1) & 1);
			if (next + 2 <= end && ((d[next] & 0xff) != 0xff || (d[next + 1] & 0xe0) != 0xe0)) {
				continue; // no frame follows this one: a false sync
			}
			// A real player decodes the whole stream, but here the duration is the byte count
			// between the tags at the first valid frame's bitrate. Variable-bitrate files
			// therefore get only an estimate; for example, 960000 bytes at 128 kbps gives 960000 *
			// 8000 / 128 = 60000000 microseconds.
			return (end - start) * 8000L / kbps;
		}
		throw new MediaException("No MPEG audio frame found");
	}

	private static boolean is(byte[] d, int p, String s) {
		return p >= 0 && p + s.length() <= d.length && new String(d, p, s.length(), StandardCharsets.ISO_8859_1).equals(s);
	}

	private static long le32(byte[] d, int p) {
		return (d[p] & 0xffL) | (d[p + 1] & 0xffL) << 8 | (d[p + 2] & 0xffL) << 16 | (d[p + 3] & 0xffL) << 24;
	}

	private void check(boolean realized) {
		if (state == CLOSED || (realized && state == UNREALIZED)) {
			throw new IllegalStateException(state == CLOSED ? "Player is closed" : "Player is not realized");
		}
	}

	private long now() {
		return state == STARTED ? Math.min(duration, mediaTime + (System.currentTimeMillis() - clockStart) * 1000) : mediaTime;
	}

	/** Called with the lock held: handles the clock reaching the end of the media. */
	private void tick() {
		if (state != STARTED || now() < duration) {
			return;
		}
		post(PlayerListener.END_OF_MEDIA, new Long(duration));
		if (duration > 0 && (loopCount == -1 || ++loopsDone < loopCount)) {
			mediaTime = 0;
			clockStart = System.currentTimeMillis();
			post(PlayerListener.STARTED, new Long(0));
		} else {
			loopsDone = 0;
			mediaTime = duration;
			state = PREFETCHED;
		}
	}

	private void post(String event, Object eventData) {
		events.add(new Object[] { event, eventData });
		if (thread == null) {
			thread = new Thread(this, "SilentPlayer events");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	public void run() {
		while (true) {
			Object[] event;
			PlayerListener[] targets;
			synchronized (this) {
				for (tick(); events.isEmpty(); tick()) {
					try {
						if (state != STARTED) {
							thread = null;
							return;
						}
						wait(Math.max(1, (duration - now()) / 1000 + 1));
					} catch (InterruptedException e) {
						thread = null;
						return;
					}
				}
				event = events.remove(0);
				targets = listeners.toArray(new PlayerListener[listeners.size()]);
			}
			for (PlayerListener target : targets) {
				try {
					target.playerUpdate(this, (String) event[0], event[1]);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	public synchronized void realize() throws MediaException {
		check(false);
		state = state == UNREALIZED ? REALIZED : state;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		state = state == REALIZED ? PREFETCHED : state;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		tick();
		if (state != STARTED) {
			mediaTime = mediaTime >= duration ? 0 : mediaTime; // after the end: from the beginning
			state = STARTED;
			clockStart = System.currentTimeMillis();
			post(PlayerListener.STARTED, new Long(mediaTime));
		}
	}

	public synchronized void stop() {
		check(false);
		tick();
		if (state == STARTED) {
			mediaTime = now();
			state = PREFETCHED;
			post(PlayerListener.STOPPED, new Long(mediaTime));
		}
	}

	public synchronized void deallocate() {
		stop();
		state = state == PREFETCHED ? REALIZED : state;
	}

	public synchronized void close() {
		if (state != CLOSED) {
			state = CLOSED;
			data = null;
			post(PlayerListener.CLOSED, null);
			MIDletBridge.removeMediaPlayer(this);
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		check(true);
		tick();
		mediaTime = Math.max(0, Math.min(duration, now));
		clockStart = System.currentTimeMillis();
		notifyAll();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		check(false);
		tick();
		return now();
	}

	public synchronized int getState() {
		tick();
		return state;
	}

	public synchronized long getDuration() {
		check(false);
		return duration;
	}

	public synchronized String getContentType() {
		check(true);
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		check(false);
		if (state == STARTED || count == 0) {
			throw count == 0 ? new IllegalArgumentException("loop count 0") : new IllegalStateException("Player is started");
		}
		loopCount = count;
		loopsDone = 0;
	}

	public synchronized void addPlayerListener(PlayerListener listener) {
		check(false);
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removePlayerListener(PlayerListener listener) {
		check(false);
		listeners.remove(listener);
	}

	public synchronized Control[] getControls() {
		check(true);
		return new Control[] { volume };
	}

	public synchronized Control getControl(String type) {
		check(true);
		if (type == null) {
			throw new IllegalArgumentException("control type is null");
		}
		return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? volume : null;
	}

	/** Keeps its level (0..100) and mute flag and posts VOLUME_CHANGED when either changes. */
	private final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		/**
		 * Unlike a real VolumeControl, the level and mute flag are only stored and reported
		 * through VOLUME_CHANGED, and nothing audible changes, since this player makes no sound.
		 */
		public int setLevel(int newLevel) {
			synchronized (SilentPlayer.this) {
				newLevel = Math.max(0, Math.min(100, newLevel));
				changed(newLevel != level);
				return level = newLevel;
			}
		}

		public void setMute(boolean mute) {
			synchronized (SilentPlayer.this) {
				changed(mute != muted);
				muted = mute;
			}
		}

		public int getLevel() {
			synchronized (SilentPlayer.this) {
				return level;
			}
		}

		public boolean isMuted() {
			synchronized (SilentPlayer.this) {
				return muted;
			}
		}

		private void changed(boolean changed) {
			if (changed && state != CLOSED) {
				post(PlayerListener.VOLUME_CHANGED, this);
			}
		}
	}
}
