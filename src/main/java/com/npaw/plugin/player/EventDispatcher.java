/*
 * Holds one optional listener per player event kind and routes integer event codes to them.
 * Subclasses call dispatch with a code from the constant table plus positional arguments. dispatch
 * picks the matching listener, converts the arguments to the types its callback takes and invokes
 * it, or does nothing when that listener was never set. Each setter replaces the single listener
 * for its kind, so registering a second listener drops the first, and passing null silences that
 * event.
 */
package com.npaw.plugin.player;

public class EventDispatcher {

    private StartListener startListener;
    private PauseListener pauseListener;
    private ResumeListener resumeListener;
    private CompleteListener completeListener;
    private StopListener stopListener;

    private BufferUnderrunListener bufferUnderrunListener;
    private BufferDurationListener bufferDurationListener;

    private ErrorListener errorListener;
    private SeekListener seekListener;
    private JoinListener joinListener;
    private BitrateListener bitrateListener;

    private TickListener tickListener;

    /**
     * Event codes passed to dispatch; a code that matches no case below is silently ignored.
     */
    protected static final int START = 1;
    protected static final int JOIN = 2;
    protected static final int PAUSE = 3;
    protected static final int RESUME = 4;
    protected static final int STOP = 5;

    protected static final int BITRATE = 11;

    protected static final int BUFFER_UNDERRUN = 21;
    protected static final int SEEK = 22;
    protected static final int ERROR = 100;
    protected static final int TICK = 200;

    protected static final int COMPLETE = 500;
    protected static final int BUFFER_END = 501;

    /**
     * Listener callbacks run synchronously on the caller's thread, which includes the adapter's
     * scheduled executor threads. Arguments are read only when the matching listener is set, so a
     * missing listener never touches params.
     */
    protected void dispatch(int what, Object... params) {
        switch (what){
            case START:
                if (startListener != null){
                    startListener.onStart();
                }
                break;
            case PAUSE:
                if (pauseListener != null){
                    pauseListener.onPause();
                }
                break;
            case RESUME:
                if (resumeListener != null){
                    resumeListener.onResume();
                }
                break;
            case STOP:
                if (stopListener != null){
                    stopListener.onStop();
                }
                break;
            case BUFFER_UNDERRUN:
                // Expects two params whose toString parses as a long, for example a boxed Long
                // 1500 and 42. A non-numeric value throws NumberFormatException, and fewer than
                // two params throws ArrayIndexOutOfBoundsException; both propagate to the caller.
                if (bufferUnderrunListener != null){
                    long totalDuration = Long.valueOf(params[0].toString());
                    long lastPosition = Long.valueOf(params[1].toString());
                    bufferUnderrunListener.onBufferUnderrun(totalDuration, lastPosition);
                }
                break;
            case BUFFER_END:
                // Uses the same two-long argument shape as the underrun case and forwards it to
                // the buffer-duration callback.
                if (bufferDurationListener != null){
                    long totalDuration = Long.valueOf(params[0].toString());
                    long lastPosition = Long.valueOf(params[1].toString());
                    bufferDurationListener.onBufferDuration(totalDuration, lastPosition);
                }
                break;
            case ERROR:
                if (errorListener != null){
                    // The first param may be any object, since only its string form is used. The
                    // second must be a String or null, otherwise the cast throws
                    // ClassCastException.
                    errorListener.onError(params[0].toString(), (String) params[1]);
                }
                break;
            case SEEK:
                if (seekListener != null){
                    // Params are the positions before and after the seek, passed to the callback
                    // in that order.
                    long initialPosition = Long.valueOf(params[0].toString());
                    long finalPosition = Long.valueOf(params[1].toString());
                    seekListener.onSeek(initialPosition, finalPosition);
                }
                break;
            case COMPLETE:
                if (completeListener != null){
                    completeListener.onComplete();
                }
                break;
            case JOIN:
                if (joinListener != null){
                    // Takes one param, the join time already computed by the caller as an elapsed
                    // value, and parses it as a long.
                    long joinTime = Long.valueOf(params[0].toString());
                    joinListener.onJoin(joinTime);
                }
                break;
            case BITRATE:
                if (bitrateListener != null){
                    // Parsed with Integer.valueOf, so a value outside int range, such as a Long
                    // above 2147483647, throws NumberFormatException.
                    int bitrate = Integer.valueOf(params[0].toString());
                    bitrateListener.onBitrate(bitrate);
                }
                break;
            case TICK:
                if (tickListener != null){
                    tickListener.onTick();
                }
                break;
        }
    }

    public void setBufferDurationListener(BufferDurationListener l){
        this.bufferDurationListener = l;
    }

    public void setBitrateListener(BitrateListener l){
        this.bitrateListener = l;
    }

    public void setBufferUnderrunListener(BufferUnderrunListener l){
        this.bufferUnderrunListener = l;
    }

    public void setCompleteListener(CompleteListener l){
        this.completeListener = l;
    }

    public void setJoinListener(JoinListener l){
        this.joinListener = l;
    }

    public void setPauseListener(PauseListener l){
        this.pauseListener = l;
    }

    public void setTickListener(TickListener l){
        this.tickListener = l;
    }

    public void setResumeListener(ResumeListener l){
        this.resumeListener = l;
    }

    public void setSeekListener(SeekListener l){
        this.seekListener = l;
    }

    public void setStartListener(StartListener l){
        this.startListener = l;
    }

    public void setStopListener(StopListener l){
        this.stopListener = l;
    }

    public void setErrorListener(ErrorListener l){
        this.errorListener = l;
    }

    public interface BufferDurationListener{
        public void onBufferDuration(long totalDuration, long lastPosition);
    }

    public interface BitrateListener{
        public void onBitrate(int bitrate);
    }

    public interface BufferUnderrunListener{
        public void onBufferUnderrun(long totalDuration, long lastPosition);
    }

    public interface TickListener{
        public void onTick();
    }

    public interface CompleteListener{
        public void onComplete();
    }

    public interface JoinListener{
        public void onJoin(long joinTime);
    }

    public interface StartListener{
        public void onStart();
    }

    public interface StopListener{
        public void onStop();
    }

    public interface PauseListener{
        public void onPause();
    }

    public interface ResumeListener{
        public void onResume();
    }

    /**
     * Receives the code as the string form of the raw first param, and the message exactly as
     * passed, which may be null.
     */
    public interface ErrorListener{
        public void onError(String errorCode, String errorMessage);
    }

    public interface SeekListener{
        public void onSeek(long lastPosition, long newPosition);
    }
}
