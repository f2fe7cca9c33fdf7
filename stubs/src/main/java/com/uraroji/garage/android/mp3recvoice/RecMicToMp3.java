/*
 * Stand-in for uraroji's RecMicToMp3, which no registry serves: records 16-bit mono PCM from the
 * microphone on its own thread and encodes it to an MP3 file with jump3r's LameEncoder. The
 * handler hears MSG_REC_STARTED, MSG_REC_STOPPED once the file is complete, or one of the errors.
 */
package com.uraroji.garage.android.mp3recvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

public class RecMicToMp3 {

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	private static final int BIT_RATE = 32;

	private final String filePath;
	private final int sampleRate;
	private volatile boolean isRecording = false;
	private Handler handler;

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (isRecording)
			return;
		isRecording = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				record();
				isRecording = false;
			}
		}).start();
	}

	public void stop() {
		isRecording = false;
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 0) {
			send(MSG_ERROR_GET_MIN_BUFFERSIZE);
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		FileOutputStream output;
		try {
			output = new FileOutputStream(filePath);
		} catch (IOException e) {
			audioRecord.release();
			send(MSG_ERROR_CREATE_FILE);
			return;
		}
		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), BIT_RATE,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int error = -1;
		try {
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
				error = MSG_ERROR_REC_START;
		} catch (IllegalStateException e) {
			error = MSG_ERROR_REC_START;
		}
		if (error < 0)
			send(MSG_REC_STARTED);
		while (error < 0 && isRecording) {
			int read = audioRecord.read(pcm, 0, pcm.length);
			if (read < 0) {
				error = MSG_ERROR_AUDIO_RECORD;
			} else if (read > 0) {
				error = write(output, mp3, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
		}
		if (error < 0)
			error = write(output, mp3, encoder.encodeFinish(mp3));
		encoder.close();
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			audioRecord.stop();
		audioRecord.release();
		try {
			output.close();
		} catch (IOException e) {
			if (error < 0)
				error = MSG_ERROR_CLOSE_FILE;
		}
		send(error < 0 ? MSG_REC_STOPPED : error);
	}

	/**
	 * @return -1 when the encoded bytes were written, else the error to report
	 */
	private int write(FileOutputStream output, byte[] mp3, int length) {
		if (length < 0)
			return MSG_ERROR_AUDIO_ENCODE;
		try {
			output.write(mp3, 0, length);
			return -1;
		} catch (IOException e) {
			return MSG_ERROR_WRITE_FILE;
		}
	}

	private void send(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
