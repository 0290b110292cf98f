/*
 * Plays mono PCM through an AudioTrack in stream mode, tracking queued audio in whole packets and
 * telling native code through pgSysJNI.AudioOutOnPlayed as each packet is counted as played. Open
 * picks one of two pacing modes: when audio input is open, the input side polls m_outCallback and
 * OnPollProc releases a packet once a wall-clock interval has passed; otherwise AudioTrack
 * periodic notifications, delivered on a handler, release packets. Write queues data only while
 * the buffer budget has room for another packet. m_iUsedSize and the poll timing fields are shared
 * across threads under m_atomicPlayer's lock. Open must succeed before Write, and Close undoes
 * whichever mode Open chose.
 */
package com.briletor.plugin.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.os.Handler;
import android.util.Log;

import com.briletor.plugin.android.pgSysAudioIn.OutCallback;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class pgSysAudioOut implements OnPlaybackPositionUpdateListener {
	
	private int			m_iID = 0;
	
	private AudioTrack	m_Player = null;
	/**
	 * Used only as a lock object guarding m_iUsedSize and the poll timing fields below.
	 */
	private AtomicInteger	m_atomicPlayer = new AtomicInteger();
	
	private boolean		m_bInputPollCallback = false;
	private int			m_iSampleByte = 0;
	private int			m_iSampleRate = 0;
	private int			m_iBufSize = 0;
	private int			m_iPackSize = 0;
	/**
	 * Bytes written but not yet counted as played, moved in whole-packet steps: each successful
	 * Write adds m_iPackSize and each played callback subtracts it.
	 */
	private int			m_iUsedSize = 0;
	/**
	 * Milliseconds of audio per packet, e.g. 640 bytes of 16-bit audio at 8000 Hz is 320 samples,
	 * and 320*1000/8000 = 40 ms.
	 */
	private int			m_iPackInterval = 0;
	/**
	 * Wall-clock time in ms when the next poll may release a packet; it advances by
	 * m_iPackInterval per release rather than resetting to now, so late polls catch up.
	 */
	private long		m_lCallbackStamp = 0;
	private int			m_iCallbackPos = 0;
	private int			m_iCallbackCount = 0;
	
	private OutCallback	m_outCallback = new OutCallback() {
		public boolean OnPoll() {
			return OnPollProc();
		}
	};
	
	/**
	 * Returns true when a packet was released or an exception was caught, false when nothing is
	 * due yet.
	 */
	private boolean OnPollProc() {
		boolean bPollOK = false;
		
		try {
			synchronized (m_atomicPlayer) {
				if (m_iUsedSize >= m_iPackSize) {
					long lStamp = new Date().getTime();
					if (lStamp - m_lCallbackStamp >= m_iPackInterval) {
						m_iCallbackCount++;
						// Every 100th release, the average frames played per release since the
						// last re-base are turned into ms and the interval is nudged 1 ms toward
						// it. Example at 8000 Hz: 33600 frames over 100 releases gives
						// 336*1000/8000 = 42, so a 40 ms interval becomes 41; it can rise only
						// while below 43 and fall only while above 37.
						if (m_iCallbackCount % 100 == 0) {
							int iPlayedSize = m_Player.getPlaybackHeadPosition() - m_iCallbackPos;
							if (iPlayedSize > 0) {
								int iInterval = iPlayedSize / m_iCallbackCount * 1000 / m_iSampleRate;
								if (iInterval > m_iPackInterval && m_iPackInterval < 43) {
									m_iPackInterval += 1;
								}
								else if (iInterval < m_iPackInterval && m_iPackInterval > 37) {
									m_iPackInterval -= 1;
								}
							}
						}
						
						m_lCallbackStamp += m_iPackInterval;
						m_iUsedSize -= m_iPackSize;
						bPollOK = true;
					}
				}
			}
			
			// The native callback is made after the lock is released.
			if (bPollOK) {
				pgSysJNI.AudioOutOnPlayed(m_iID);
			}
		}
		catch (Exception e) {
			Log.d("pgnpp", "pgSysAudioOut.OnPollProc: ex=" + e.toString());
			bPollOK = true;
		}
		
		return bPollOK;
	}
	
	@Override
	public void onMarkerReached(AudioTrack track) {
	}
	
    @Override
	public void onPeriodicNotification(AudioTrack track) {
    	
		try {
			if (m_Player != null) {
				// This locks m_atomicPlayer, as Write and OnPollProc do, so this update is
				// serialized with them.
				synchronized (m_atomicPlayer) {
					// The guard keeps the count from going below zero.
					if (m_iUsedSize >= m_iPackSize) {
						m_iUsedSize -= m_iPackSize;
					}
				}
				
				// Native code is told of a played packet on every notification, even when the
				// guard skipped the subtraction.
				pgSysJNI.AudioOutOnPlayed(m_iID);
			}
		}
		catch (Exception e) {
			Log.d("pgnpp", "pgSysAudioOut.onPeriodicNotification: ex=" + e.toString());
		}
	}
	
    public pgSysAudioOut(int iID) {
    	m_iID = iID;
    }
    
    public int Open(int uSampleBits, int uSampleRate, int iParam, int uPackBytes) {
    	Log.d("pgnpp", "pgSysAudioOut.Open, uSampleBits=" + uSampleBits + ", uSampleRate=" + uSampleRate
    		+ ", uPackBytes=" + uPackBytes);
    	
    	int iEncoding = (uSampleBits == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
    	
    	try {
    		int iMinBufSize = AudioTrack.getMinBufferSize(uSampleRate, AudioFormat.CHANNEL_OUT_MONO, iEncoding);
    		if (iMinBufSize <= 0) {
    			Log.d("pgnpp", "pgSysAudioOut.Open failed. get min buffer size");
    			return 0;
    		}
    		
    		Log.d("pgnpp", "pgSysAudioOut.Open, iMinBufSize=" + iMinBufSize);
    		
    		int iBufSize;
    	    // Rounds the minimum buffer up to whole packets, with at least three. Example: minimum
    	    // 3000, packet 640 gives 4*640 = 2560, plus 640 for the remainder, so 3200 (five
    	    // packets).
    	    iBufSize = ((int)(iMinBufSize / uPackBytes)) * uPackBytes;
    	    if (iMinBufSize % uPackBytes != 0) {
    	    	iBufSize += uPackBytes;
    	    }
    	    if (iBufSize / uPackBytes < 3) {
    			iBufSize = uPackBytes * 3;
    		}
    		
    	    m_iSampleByte = uSampleBits / 8;
    	    m_iSampleRate = uSampleRate;
    		m_iBufSize = iBufSize;
    		m_iPackSize = uPackBytes;
    		m_iUsedSize = 0;
    		m_iPackInterval = uPackBytes / m_iSampleByte * 1000 / uSampleRate;
    		m_lCallbackStamp = 0;
    		m_iCallbackPos = 0;
    		m_iCallbackCount = 0;
    		
    		// The mode depends on whether audio input is already open.
    		if (pgSysAudioIn.IsInputOpened()) {
    			// The track is created with the same encoding that was used above to size
    			// the buffer.
    			m_Player = new AudioTrack(AudioManager.STREAM_MUSIC, uSampleRate,
        			AudioFormat.CHANNEL_OUT_MONO, iEncoding, iBufSize, AudioTrack.MODE_STREAM);
        		if (m_Player.getState() != AudioTrack.STATE_INITIALIZED) {
        			Log.d("pgnpp", "pgSysAudioOut.Open failed, not inited");
        			return 0;
        		}
        		m_Player.play();
           
        		pgSysAudioIn.SetOutCallback(m_outCallback);
        		m_bInputPollCallback = true;
        		Log.d("pgnpp", "pgSysAudioOut.Open: input poll mode.");
    		}
    		else {
    			Handler handler = pgSysAudioHandler.OutputHandlerGet();
    			if (handler == null) {
    				Log.d("pgnpp", "pgSysAudioOut.Open failed, get handler");
    				return 0;
    			}
    			
    			m_Player = new AudioTrack(AudioManager.STREAM_MUSIC, uSampleRate,
        			AudioFormat.CHANNEL_OUT_MONO, iEncoding, iBufSize, AudioTrack.MODE_STREAM);
        		if (m_Player.getState() != AudioTrack.STATE_INITIALIZED) {
        			pgSysAudioHandler.OutputHandlerRelease();
        			Log.d("pgnpp", "pgSysAudioOut.Open failed, not inited");
        			return 0;
        		}
        		// The period is given in frames: one packet's bytes divided by bytes per sample.
        		if (m_Player.setPositionNotificationPeriod(uPackBytes / (uSampleBits / 8)) != AudioTrack.SUCCESS) {
        			pgSysAudioHandler.OutputHandlerRelease();
        			Log.d("pgnpp", "pgSysAudioOut.Open failed. set pos notify");
        			return 0;
        		}
        		// Notifications arrive on the thread of the shared output handler.
        		m_Player.setPlaybackPositionUpdateListener(this, handler);
           
        		m_Player.play();
        		m_bInputPollCallback = false;
        		Log.d("pgnpp", "pgSysAudioOut.Open: thread handler mode.");
    		}
    		
    		// Native code hears of the open only after the track is playing.
    		pgSysJNI.AudioOutOnOpen(m_iID);
    		Log.d("pgnpp", "pgSysAudioOut.Open: ok");
    		return 1;
    	}
    	catch(Exception e) {
    		Log.d("pgnpp", "pgSysAudioOut.Open: ex=" + e.toString());
    	}
    	return 0;
    }
   
    public void Close() {
        try {
        	Log.d("pgnpp", "pgSysAudioOut.Close");
   
        	// Teardown mirrors the mode chosen in Open; in handler mode the output handler is
        	// released only when a player exists.
        	if (m_bInputPollCallback) {
        		pgSysAudioIn.SetOutCallback(null);
           
        		if (m_Player != null) {
        			m_Player.stop();
        			m_Player.release();
        			m_Player = null;
        		}
        	}
        	else {
        		if (m_Player != null) {
        			m_Player.setPlaybackPositionUpdateListener(null);
        			m_Player.stop();
        			m_Player.release();
        			m_Player = null;
           
            		pgSysAudioHandler.OutputHandlerRelease();
        		}
        	}
        	
        	pgSysJNI.AudioOutOnClose(m_iID);
            Log.d("pgnpp", "pgSysAudioOut.Close: finish");
        }
        catch(Exception e) {
        	// Native code is told of the close even when teardown throws.
        	pgSysJNI.AudioOutOnClose(m_iID);
            Log.d("pgnpp", "pgSysAudioOut.Close: ex=" + e.toString());
        }
    }
    
    public int Write(byte[] pData, int iSize) {
        try {
        	int iWrite = -1;
        	
            synchronized(m_atomicPlayer) {
            	// Room is judged from the packet budget, not from the track's real state; with no
            	// room, nothing is written and -1 is returned.
            	if (m_iBufSize - m_iUsedSize >= m_iPackSize) {
    				iWrite = m_Player.write(pData, 0, iSize);
                	if (iWrite > 0) {
                		// The first write after the queue drains restarts the poll clock: the
                		// first release falls one interval from now, and the head position and
                		// count are re-based.
                		if (m_bInputPollCallback && m_iUsedSize <= 0) {
                			m_lCallbackStamp = new Date().getTime() + m_iPackInterval;
                			m_iCallbackPos = m_Player.getPlaybackHeadPosition();
                			m_iCallbackCount = 0;
                		}
                		// One full packet is counted whatever iSize or the written byte count was.
                		m_iUsedSize += m_iPackSize;
                		if (iWrite != iSize) {
                			Log.d("pgnpp", "pgSysAudioOut.Write: iWrite=" + iWrite + ", iSize=" + iSize);
                		}
                	}
            	}	
            }
            
            return iWrite;
        }
        catch (Exception e) {
        	Log.d("pgnpp", "pgSysAudioOut.Write: ex=" + e.toString());
        }
        return -1;
    }
    
    /**
     * Always reports zero delay.
     */
    public int GetDelay()
    {
    	return 0;
    }
    
}
