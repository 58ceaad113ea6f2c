/*
 * Counts elapsed play time on its own thread and shows it as m:ss or h:mm:ss in the controller's
 * time item. continueTime stores a new thread in the shared static field aThreadNowPlayingTime,
 * and run loops only while the current thread is that one, so pauseTime ends the loop by clearing
 * the field. Each pass sleeps, increments the count and formats it; while the screen is shown, it
 * also repaints the time area with a flush. keepTime saves the count once and recoverTime restores
 * it.
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;

public class MSNowPlayingDisplayTimeManager implements Runnable
{
    /**
     * Milliseconds slept per tick; each tick adds one to time.
     */
    private static final int TIME_REFRESH_INTERVAL = 999;
    private MSNowPlayingController controller;
    private int time = 0;
    private int timeTrack = 0;
    /**
     * These flags are static, so every instance shares them. timePaused starts true so that the
     * first continueTime starts a thread.
     */
    private static boolean timeKept = false;
    private static boolean timePaused = true;
    private String timeString = new String("0:00");

    public MSNowPlayingDisplayTimeManager(MSNowPlayingController aController)
    {
        controller = aController;
    }

    public void run()
    {
        while (Thread.currentThread() == MyStrandsController.aThreadNowPlayingTime)
        {
            try
            {
                // A pause that lands during this sleep still lets this tick count and redraw
                // before the loop check ends the thread.
                Thread.sleep(TIME_REFRESH_INTERVAL);
            }
            catch (InterruptedException ex)
            {
                // An interrupt is only printed; the tick still proceeds.
                ex.printStackTrace();
            }

            increaseTime();
            updateTime();

            if (MSNowPlaying.bShown)
            {
                controller.drawTime(true);
            }
        }
    }

    //******************************time******************************
    private synchronized void increaseTime()
    {
        time++;
    }

    public MSCanvasStringItem createDisplayTime()
    {
        // Example on a 240-wide screen: xTime is the 15-pixel left margin and the item ends at
        // 150, so it is 135 wide and one large time-font line high.
        int x = controller.positions.xTime;
        int y = controller.positions.yTime;
        int xEnd = 5 * controller.screenWidth / 8;
        int width = xEnd - x;
        int height = controller.fonts.getTimeFont().getHeight();

        return new MSCanvasStringItem(controller.nowPlaying, x, y, width, height, "0:00",
            controller.fonts.getTimeFont(), controller.fonts.getTimeColor(), false);
    }

    private void updateTime()
    {
        // resetTime sets time to -1 so that the next tick brings it to 0; any negative value
        // reaching here is shown as 0.
        if (time < 0)
        {
            time = 0;
        }

        // Examples: 7 gives 0:07, 42 gives 0:42, 75 gives 1:15 and 3725 gives 1:02:05, with
        // minutes padded to two digits once hours appear.
        if (time < 10)
        {
            timeString = new StringBuffer().append("0:0").append(String.valueOf(time))
                                           .toString();
        }
        else if (time < 60) // greater than 10 secs less than 1 min
        {
            timeString = new StringBuffer().append("0:").append(String.valueOf(time))
                                           .toString();
        }
        else if (time < 3600) // greater than 60 secs less than 1 hour
        {
            int minutes = time / 60;
            int seconds = time % 60;

            if (seconds < 10)
            {
                timeString = new StringBuffer().append(String.valueOf(
                            minutes)).append(":0").append(String.valueOf(seconds)).toString();
            }
            else
            {
                timeString = new StringBuffer().append(String.valueOf(
                            minutes)).append(":").append(String.valueOf(seconds)).toString();
            }
        }
        else // greater than 1 hour
        {
            int hours = time / 3600;
            int minutes = (time / 60) % 60;
            int seconds = time % 60;
            String minutesString;

            if (minutes < 10)
            {
                minutesString = new StringBuffer().append("0").append(String.valueOf(
                            minutes)).toString();
            }
            else
            {
                minutesString = String.valueOf(minutes);
            }

            if (seconds < 10)
            {
                timeString = new StringBuffer().append(String.valueOf(
                            hours)).append(":").append(minutesString).append(":0").append(String.valueOf(
                            seconds)).toString();
            }
            else
            {
                timeString = new StringBuffer().append(String.valueOf(
                            hours)).append(":").append(minutesString).append(":").append(String.valueOf(
                            seconds)).toString();
            }
        }

        controller.time.setString(timeString);
    }

    public synchronized void pauseTime()
    {
        if (!timePaused)
        {
            // Clearing the shared field stops run at its next loop check; the flag makes repeated
            // calls do nothing.
            MyStrandsController.aThreadNowPlayingTime = null;
            timePaused = true;
        }
    }

    public synchronized void continueTime()
    {
        if (timePaused)
        {
            // A new thread is created on each resume, because the old one leaves its loop once the
            // field no longer holds it.
            MyStrandsController.aThreadNowPlayingTime = new Thread(this);
            timePaused = false;
            MyStrandsController.aThreadNowPlayingTime.start();
        }
    }

    public synchronized void resetTime()
    {
        time = -1;
        timeString = "0:00";
        controller.time.setString(timeString);
        // Repaints immediately instead of waiting for the next tick.
        controller.drawTime(true);
    }

    public void keepTime()
    {
        // Only the first call before a recoverTime saves the count; later calls keep the earlier
        // value.
        if (!timeKept)
        {
            timeTrack = time;
            timeKept = true;
        }
    }

    public synchronized void recoverTime()
    {
        if (timeKept)
        {
            time = timeTrack;
            timeKept = false;
        }
    }

    public int getIntTime()
    {
        return time;
    }
}
