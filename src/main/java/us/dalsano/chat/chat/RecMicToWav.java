/*
 * Records mono 16-bit PCM audio from the microphone into a WAV file on a background thread, and
 * can drive an optional level visualizer and elapsed-time label while it runs. start() launches a
 * worker thread that writes a 44-byte placeholder, appends raw sample bytes, and then rewrites the
 * header with the final sizes. While recording, a main-handler runnable ticks every 100 ms and
 * draws the latest RMS level that the worker computed. The file path, handler, visualizer and
 * label are set through setters before start(). stop() or a 60-second limit ends the loop, and
 * progress and errors are reported as handler messages.
 */
package us.dalsano.chat.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidParameterException;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.ui.customeview.AudioRecordViewCustom;

/*
 * #. RecMicToWav
 * <p>
 * Records microphone audio and stores it in a .wav file.
 */
public class RecMicToWav {
    /**
     * Codes sent as empty messages to the handler from setHandle; MSG_REC_STOPPED is sent when the
     * worker finishes, including after the permission failure and the read or write errors.
     */
    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_ERROR_CLOSE_FILE = 8;
    /**
     * Read by the worker through getFilePath() when it opens the output file, so it must be set
     * before start().
     */
    private String mFilePath;
    /**
     * Optional; every message send checks it for null first.
     */
    private Handler mHandler;
    private int mSampleRate;

    /**
     * True from initStartRecord() until the worker ends; start() returns early while it is set,
     * and the timer runnable keeps rescheduling only while it is true.
     */
    private boolean mIsRecording = false;
    /**
     * Cleared when a worker begins recording and set again when it finishes, so the body of a
     * second thread does nothing in between.
     */
    private boolean mIsRunable = true;
    /**
     * Loop condition of the read loop; stop() clears it to end recording.
     */
    private boolean mIsContinuable = false;
    //#. constructor
    public RecMicToWav(int sampleRate)
    {
        // Check for correct sample rate parameter:
        if(0 >= sampleRate) throw new InvalidParameterException("Invalid sample rate specified.");
// Initialize members:
        this.mSampleRate = sampleRate;
    }

    /**
     * LIMIT_TIME is the maximum length in seconds, and SECOND_COUNT is the number of 100 ms ticks
     * per second.
     */
    private final int LIMIT_TIME = 60;
    private final int SECOND_COUNT = 10;
    private AudioRecordViewCustom visualizer=null;
    private TextView mTxtRecorderTime;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and the timer runnable runs on that thread.
     */
    private Handler mHandlerTimeCount = new Handler();
    private Runnable mRunnableTimeCount = new Runnable() {
        @Override
        public void run() {
            if(visualizer!=null){
                if(mTxtRecorderTime!=null) {
                    // Example: 12,345 ms elapsed gives second 12, tenth 3, tick 123 and the label
                    // text "12:3".
                    int time = (int) (System.currentTimeMillis() - mStartTime);
                    int second = time / 1000;
                    // Clamped so that past the limit the tick stays at 600 and the tenth is forced
                    // to 0.
                    if (second > LIMIT_TIME) {
                        second = LIMIT_TIME;
                    }
                    int tenth = time / 100 % 10;
                    if (second == LIMIT_TIME) {
                        tenth = 0;
                    }
                    int tick = second * SECOND_COUNT + tenth;
                    // currentLevel is the RMS value most recently stored by the worker thread.
                    visualizer.addLevel(currentLevel, tick);
                    if (second < LIMIT_TIME) {
                        mTxtRecorderTime.setText(String.format("%s:%s", second, tenth));
                    }  else{
                        // Once the limit is reached the label stops changing and the visualizer is
                        // told to add its final levels.
                        visualizer.addFinalLevels();
                    }
            }
                visualizer.invalidate();
            }
            // After mIsRecording is cleared, the pending run is the last one.
            if (mIsRecording) {
                mHandlerTimeCount.postDelayed(mRunnableTimeCount, 100);
            }
        }
    };
    /**
     * Written by the worker thread and read by the timer runnable.
     */
    private float currentLevel = 0;
    public void linkToVisualizer(final AudioRecordViewCustom visualizer) {
        this.visualizer = visualizer;
        // 60 * 10 - 10 = 590 blocks.
        visualizer.setBlock(LIMIT_TIME * SECOND_COUNT - 10);
    }

    /**
     * Reset at every recording start; both the read loop and the timer measure elapsed time from
     * it.
     */
    public long mStartTime = System.currentTimeMillis();

    private void initStartRecord(){
        mIsRunable = false;
        mIsRecording = true;
        mIsContinuable = true;
        mStartTime = System.currentTimeMillis();
        if(visualizer!=null) visualizer.clear();
        // Applies to the calling thread, which is the worker that runs the read loop.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    /**
     * Returns at once; all recording happens on a new thread.
     */
    public void start() {
        //if already recording return and do nothing
        if (mIsRecording) return;
        new Thread() {
            public void run() {
                if (mIsRunable) {
                    initStartRecord();
                    // The timer starts before the buffer-size and permission checks, so on those
                    // failures it stops after one tick because mIsRecording is false by then.
                    mHandlerTimeCount.post(mRunnableTimeCount);
                    // AudioRecord reports an invalid or unsupported configuration as a negative
                    // value here.
                    int bufferSize = AudioRecord.getMinBufferSize(mSampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    // The flags are reset before returning, so a later start() can try again.
                    if (bufferSize < 0) {
                        mIsRecording = false;
                        mIsContinuable = false;
                        mIsRunable = true;
                        if (mHandler != null)mHandler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
                        return;
                    }
                    // Without RECORD_AUDIO permission the else branch resets the flags and sends
                    // MSG_ERROR_REC_START and then MSG_REC_STOPPED.
                    if (ActivityCompat.checkSelfPermission(BaseApp.get(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // The internal buffer is twice the minimum, while each read below requests
                        // only bufferSize bytes.
                        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                mSampleRate,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize * 2);
                        /*
                         * #. setup the wav file target
                         */
                        File wavFile = new File(getFilePath());
                        FileOutputStream fileOutputStream = null;
                        try {
                            /*
                             * #. notify audio record starting
                             */
                            audioRecord.startRecording();
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(MSG_REC_STARTED);

/*
 * #. setup the file stream for writing, and write an empty header to the beginning of the file.
 */
                            fileOutputStream = new FileOutputStream(wavFile);
                            // The 44 zero bytes hold the place of the header that updateWavHeader
                            // overwrites once the data length is known.
                            fileOutputStream.write(new byte[44]); // Write out empty header, to fill in later

                            /*
                             * #. read audio chunks, calculate the level of each chunk, and write each to file while open.
                             */
                            byte[] data = new byte[bufferSize];
                            long nBytesWritten = 0;

                            // Ends when stop() clears the flag, when the time limit is hit, or
                            // when a read fails.
                            while (mIsContinuable) {
                                //check maxtime record
                                int time = (int) (System.currentTimeMillis() - mStartTime);
                                int mSecond = time / 1000;
                                // At 60 seconds a local "stop_record" broadcast is sent;
                                // mIsContinuable stays true here and is cleared after the finally
                                // block.
                                if (mSecond >= LIMIT_TIME) {
                                    mIsRecording = false;
                                    Intent intent = new Intent("stop_record");
                                    LocalBroadcastManager.getInstance(BaseApp.get()).sendBroadcast(intent);
                                    break;
                                }
                                //read bytes
                                int nBytesRead = audioRecord.read(data, 0, bufferSize);
                                // A negative count is an AudioRecord error code, not a byte count.
                                if (nBytesRead < 0) {
                                    if(mHandler!=null ) mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
                                    break;
                                }
                                //compute the RMS level of the 16-bit samples
                                if (nBytesRead > 0) {
                                    double sum = 0;
                                    final int samplesRead = nBytesRead / 2;
                                    for (int i = 0; i < samplesRead; i++) {
                                        // Little-endian: the low byte is masked to be unsigned and
                                        // the high byte keeps its sign, so bytes 0x10, 0xFF give
                                        // 16 + (-1 << 8) = -240.
                                        int sample = (data[2*i]&0xFF) | ((int)data[2*i + 1]) << 8;
                                        sum += (double) (sample*sample);
                                    }
                                    // Example: samples 3 and -4 give sqrt((9 + 16) / 2) ≈ 3.54.
                                    currentLevel = (float)Math.sqrt(sum / samplesRead);

                                    // Bytes are written exactly as read, which already matches the
                                    // little-endian 16-bit PCM layout of the file.
                                    fileOutputStream.write(data, 0, nBytesRead);
                                    // This counts bytes, not samples, which
                                    // matches what the header's data-size fields expect.
                                    nBytesWritten += nBytesRead;
                                }
                            }
                            // Reached only when the loop exits without an exception; otherwise the
                            // placeholder header stays zero.
                            updateWavHeader(wavFile, nBytesWritten, mSampleRate, 1, 16);
                        } catch (Exception ex) {
                            // Any exception, including one from startRecording(), is reported as
                            // MSG_ERROR_WRITE_FILE.
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException ex) {}
                            }
                            try {
                                // stop() can throw if the recorder never started; that is ignored
                                // so that release() still runs.
                                audioRecord.stop();
                            } catch (IllegalStateException ex) {}
                            audioRecord.release();
                            mIsRecording = false;
                        }

                        //done
                        mIsRecording = false;
                        if (!mIsContinuable) {
                            mIsRecording = false;
                        } else {
                            mIsContinuable = false;
                        }
                        mIsRunable = true;
                        if(mHandler!=null) mHandler.sendEmptyMessage(MSG_REC_STOPPED);
                    } else {
                        mIsRecording = false;
                        mIsContinuable = false;
                        mIsRunable = true;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
                            mHandler.sendEmptyMessage(MSG_REC_STOPPED);
                        }
                    }
                }
            }
        }.start();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Only asks the loop to end; the worker finishes on its own thread and signals completion with
     * MSG_REC_STOPPED.
     */
    public void stop() {
        mIsContinuable = false;
    }

    public void setHandle(Handler handler) {
        this.mHandler = handler;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setTxtRecorderTime(TextView txtRecorderTime) {
        mTxtRecorderTime = txtRecorderTime;
    }
    /**
     * Builds the standard 44-byte PCM WAV header in little-endian order and writes it over the
     * start of the file. Example: 16000 Hz mono 16-bit with 32000 data bytes gives a byte rate of
     * 32000, a block align of 2, a RIFF size of 32036 and a data size of 32000.
     */
    private void updateWavHeader(File wav, long totalAudioLen,
                                 int sampleRate, int channels, int bitsPerSample) throws IOException {

        // Computed in int arithmetic before it is widened to long.
        long byteRate = sampleRate * channels * bitsPerSample / 8;
        RandomAccessFile raf = new RandomAccessFile(wav, "rw");
        raf.seek(0); // Write new wav file header at beginning
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // 36 is the 44-byte header minus the 8 bytes of the "RIFF" tag and this size field.
        writeInt(header, 4, (int) (36 + totalAudioLen)); // Size of entire file less 8 bytes for "RIFF" and this long
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        writeInt(header, 16, 16); // 4 bytes: size of 'fmt ' chunk
        writeShort(header, 20, (short) 1); // format = 1 for PCM
        writeShort(header, 22, (short) channels); // channels
        writeInt(header, 24, sampleRate); // sample rate
        writeInt(header, 28, (int) byteRate); // byte rate
        writeShort(header, 32, (short) (channels * bitsPerSample / 8)); // block align
        writeShort(header, 34, (short) bitsPerSample); // bits per sample
        header[36] = 'd'; // data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Number of sample bytes that follow the header.
        writeInt(header, 40, (int) totalAudioLen);
        // data size = bytes of samples
        raf.write(header, 0, 44); // write the wav file per the wav file format
        raf.close();
    }

    private void writeShort(final byte[] data, final int pos, final short value) {
        // Low byte first, for the little-endian WAV format.
        data[pos] = (byte) (value & 255);
        data[pos + 1] = (byte) ((value >> 8) & 255);
    }

    /**
     * Example: 32036 (0x7D24) is stored as the bytes 0x24, 0x7D, 0x00, 0x00.
     */
    private void writeInt(final byte[] data, final int pos, final int value) {
        data[pos] = (byte) (value & 255);
        data[pos + 1] = (byte) ((value >> 8) & 255);
        data[pos + 2] = (byte) ((value >> 16) & 255);
        data[pos + 3] = (byte) ((value >> 24) & 255);
    }
}
