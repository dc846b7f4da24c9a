package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

/**
 * Counts whole seconds elapsed since base on the elapsedRealtime clock, which keeps counting
 * through deep sleep, and reports them split into hours, minutes and seconds.
 */
public class Chronometer
{
    private long base;
    private boolean running;
    private boolean started;

    private long hours;
    private long minutes;
    private long seconds;

    private OnChronometerTickListener listener;
    private String format;
    private StringBuilder formatBuilder;
    private Object[] formatArgs = new Object[1];
    private StringBuilder recycledBuilder = new StringBuilder(8); // "00:00:00"

    /**
     * Bound to the looper of the thread that creates the instance. Each TICK message reschedules
     * the next one while running is true.
     */
    private Handler handler = new Handler()
    {

        @Override public void handleMessage(Message m)
        {
            if (running)
            {
                updateFromClock(SystemClock.elapsedRealtime());

                // Keeps at most one pending TICK. Stopping removes it, which ends the chain.
                sendMessageDelayed(Message.obtain(this, 0x2 /* TICK */), 1000);

            }
        }
    };

    /**
     * Private, so instances come from createInstance(). initBase() sets base to now, so the first
     * reported time is 0:0:0.
     */
    private Chronometer()
    {
        setFormat(null);
        initBase();
    }

    public static Chronometer createInstance()
    {
        return new Chronometer();
    }

    public long getBase()
    {
        return base;
    }

    public interface OnChronometerTickListener
    {

        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(long h, long m, long s);
    }

    /**
     * Start counting
     */
    public void start()
    {
        started = true;
        updateRunning();
    }

    /**
     * Stop counting
     */
    public void stop()
    {
        started = false;
        updateRunning();
    }

    /**
     * Sets the base to the current time and stops counting.
     */
    public void reset()
    {
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    /**
     * Sets the listener to be called when the chronometer changes.
     * 
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener)
    {
        this.listener = listener;

        // Pushes the current values at once, so a new listener does not wait up to a second for
        // its first tick.
        if (this.listener != null)
        {
            this.listener.onChronometerTick(hours, minutes, seconds);
        }

    }

    /**
     * Change the base of the chronometer.
     * 
     * @param base Time of the timer to be set (in milliseconds).
     */
    public void setBase(long base)
    {
        this.base = base;
        // Recomputes and notifies immediately, even when not running.
        updateFromClock(SystemClock.elapsedRealtime());
    }

    public String getFormat()
    {
        return format;
    }

    /**
     * Set the format of this chronometer.
     * 
     * @param format String containing format specifier for the timer display.
     */
    public void setFormat(String format)
    {
        this.format = format;
        // The builder is allocated only once. A later, longer format reuses it and lets it grow.
        if (format != null && formatBuilder == null)
        {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Start or stop the timer.
     * 
     * @param run Whether the timer should run or not.
     */
    public void setStarted(boolean run)
    {
        started = run;
        updateRunning();
    }

    private void initBase()
    {
        base = SystemClock.elapsedRealtime();
        updateFromClock(base);
    }

    private synchronized void updateFromClock(long now)
    {
        // Integer division drops partial seconds, so 59,999 ms gives 59. A base later than now
        // gives negative seconds with hours and minutes left at 0.
        long millis = now - base;
        millis /= 1000;
        updateTime(millis);
    }

    /**
     * Splits seconds, e.g. 3725 gives 1 h, 2 m, 5 s. It notifies the listener on every call.
     */
    private void updateTime(long delySecond)
    {
        hours = 0;
        minutes = 0;
        seconds = 0;
        if (delySecond >= 3600)
        {
            hours = delySecond / 3600;
            delySecond -= hours * 3600;
        }
        if (delySecond >= 60)
        {
            minutes = delySecond / 60;
            seconds = delySecond - (minutes * 60);
        }
        else
        {
            seconds = delySecond;
        }

        if (this.listener != null)
        {
            this.listener.onChronometerTick(hours, minutes, seconds);
        }
    }

    private void updateRunning()
    {

        boolean host = started;
        // Acts only when the state changes, so repeated start() calls do not queue a second tick
        // chain.
        if (host != running)
        {
            if (host)
            {
                updateFromClock(SystemClock.elapsedRealtime());

                handler.sendMessageDelayed(Message.obtain(handler, 2 /* TICK */), 1000);

            }
            else
            {
                // Must use the same what value (2) as the posted TICK, or the pending message
                // survives the stop.
                handler.removeMessages(0x2);
            }
            running = host;
        }
    }

    /**
     * <p>
     * Formats time as the minutes, a line break, then :SS
     * </p>
     * 
     * @param builder StringBuilder to reuse, or null to allocate a new one.
     * @param min Time to format
     * @param sec Time to format
     * @return Reformatted timestamp
     */
    public static String formatElapsedTime(StringBuilder builder, long min, long sec)
    {
        // Minutes are not padded; 5 min 7 s gives "5\n:07".
        if (null == builder)
        {
            builder = new StringBuilder(8); // "00:00:00"
        }
        else
        {
            builder.setLength(0);
        }

        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // The returned String is a copy, so the builder can be reused by the next call.
        String time = formatter.format("%1$d\n:%2$02d", min, sec).toString();
        formatter.close();
        return time;
    }

    /**
     * <p>
     * Formats time as H:MM:SS, or as MM:SS when there are no hours
     * </p>
     * 
     * @param builder StringBuilder to reuse, or null to allocate a new one.
     * @param hours Time to format
     * @param min Time to format
     * @param sec Time to format
     * @return Reformatted timestamp
     */
    public static String formatElapsedTime(StringBuilder builder, long hours, long min, long sec)
    {
        if (null == builder)
        {
            builder = new StringBuilder(8);
        }
        else
        {
            builder.setLength(0);
        }

        Formatter formatter = new Formatter(builder, Locale.getDefault());

        String time = null;
        // Hours are shown only when positive. For example, 1 h 2 m 5 s gives "1:02:05", and 0 h 2
        // m 5 s gives "02:05".
        if (hours > 0)
        {
            time = formatter.format("%1$d:%2$02d:%3$02d", hours, min, sec).toString();
        }
        else
        {
            time = formatter.format("%1$02d:%2$02d", min, sec).toString();
        }
        formatter.close();
        return time;
    }
}
