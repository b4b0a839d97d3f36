/*
 * Drives a native engine from the Android GL render thread. initialize builds an OpenGL ES 1.x or
 * 2.0 view for this renderer. UI-side calls such as suspend, resume and the input methods only set
 * flags or queue events under locks, and onDrawFrame on the render thread turns them into
 * NativeBridge calls. onSurfaceChanged creates the native engine on its first call. After that,
 * each frame runs a lifecycle step, an update and a drain of the event queue, and suspend blocks
 * its caller until a frame has done the native suspend.
 */
package com.eltanix.bf_core.application;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>Main entry point into the engine, and creates the native OpenGL context.</p>
 */
public class BFSEngine implements GLSurfaceView.Renderer {

    /**
     * Tags stored in Event.m_eventType; onDrawFrame checks them to pick the subclass cast and the
     * matching native call.
     */
    private static final int EventTypeTouch = 0;
    private static final int EventTypeKey = 1;
    private static final int EventTypeWindow = 2;

    /**
     * Touch and key type and code values are passed unchanged to NativeBridge by onDrawFrame.
     */
    public static final int TouchEventTypeDown = 0;
	public static final int TouchEventTypeMove = 1;
	public static final int TouchEventTypeUp = 2;
	public static final int TouchEventTypeCancel = 3;

	public static final int KeyEventTypeDown = 0;
	public static final int KeyEventTypeUp = 1;

	public static final int KeyEventCodeBack = 0;
	public static final int KeyEventCodeMenu = 1;

    private BFSGLEngineView			m_openGLView = null;

    /**
     * m_lifeLock guards the lifecycle flags and the native create, resize and update calls;
     * m_suspendLock is only the wait and notify monitor for suspend; m_eventLock guards m_events.
     */
    private Object					m_suspendLock = null;
    private Object					m_lifeLock = null;
    private Object					m_eventLock = null;
    private FrameRateCalculator		m_fps = null;
    private boolean					m_created = false;
    private boolean					m_suspended = false;
    private boolean					m_suspending = false;
    private boolean					m_resuming = false;
	/**
	 * Set by onRenderContextCreated and consumed at the start of the next onDrawFrame, so the
	 * native callback runs on the render thread rather than on the caller's thread.
	 */
	private boolean 				m_renderContextCreatedCallbackPending = false;
    private ArrayList<Event>		m_events = null;

    /**
     * Stay -1 until the first onSurfaceChanged reports the surface size.
     */
    private int                     m_usableDisplayWidth = -1;
    private int                     m_usableDisplayHeight = -1;

    public BFSEngine(boolean fpsEnabled) {
        m_created = false;
        m_lifeLock = new Object();
        m_eventLock = new Object();
        m_suspendLock = new Object();
        m_events = new ArrayList<Event>();

        // Without fpsEnabled m_fps stays null and onDrawFrame skips frame timing.
        if(fpsEnabled)
        	m_fps = new FrameRateCalculator();
    }

	public void onRenderContextCreated() {
		m_renderContextCreatedCallbackPending = true;
	}

    public void onRenderContextDestroyed() {
		NativeBridge.nativeOnRenderContextDestroyed();
	}

    public int getUsableDisplayWidth() { return m_usableDisplayWidth; }

    public int getUsableDisplayHeight() { return m_usableDisplayHeight; }

    /**
     * Only removes the view from its parent; m_openGLView is kept, so the same view can be added
     * to a layout again.
     */
    public void detachGameView() {
        if (m_openGLView != null) {
            ViewParent parent = m_openGLView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup)parent;
                parentGroup.removeView(m_openGLView);
            }
        }
    }

    public void initialize(boolean useOpenGLV2, boolean translucent, boolean stencil) {
        // The view is created once; later calls do nothing, even with different flags.
        if (m_openGLView == null) {
            Application app = ApplicationContext.getMainApplicationInstance();
            if (useOpenGLV2) {
                BFSDebug.i("BFSEngine: Using OpenGLES 2.0");
                m_openGLView = new BFSGL2EngineView(app, translucent, stencil, this);
            } else {
                BFSDebug.i("BFSEngine: Using OpenGLES 1.x");
                m_openGLView = new BFSGL1EngineView(app, translucent, stencil, this);
            }
        }
    }

    public BFSGLEngineView getGameView() {
        return m_openGLView;
    }
    
    /**
     * Stop the game for a pause or shutdown, should be called for an onStop, or
     * onDestroy android lifecycle callback. It is possible the game will be resumed,
     * or restarted after this call.
     * 
     * Blocks until the render thread has suspended the native engine.
     */
    public void suspend() {
    	// A suspend while already suspended cancels any resume requested since then, so the next
    	// frame stays suspended instead of resuming.
    	synchronized(m_lifeLock) {
    		if(m_suspended) {
    			// already paused do nothing
    			if(m_resuming)
    				m_resuming = false;
    			return;
    		}
    		m_suspending = true;
    	}
    	try {
    		// The wait ends when onDrawFrame, on the render thread, clears m_suspending and calls
    		// notifyAll; if no frame is drawn the caller stays blocked here.
    		synchronized(m_suspendLock) {
    			while(m_suspending)
    				m_suspendLock.wait();
    		}
    	}catch(Exception e) {
    		BFSDebug.e("BFSEngine.suspend()", e);
    	}
    	
    	// safe to handle lost surface now
    	if(m_openGLView != null)
			m_openGLView.onPause();
    }
    
    /**
     * Allow the engine thread to continue work, after a pause, this
     * call should match an onStart or onRestart callback.
     */
    public void resume() {
		// Restarts the view first so frames are drawn again; the m_resuming flag set below is
		// acted on by the next onDrawFrame.
		if(m_openGLView != null)
			m_openGLView.onResume();
    	synchronized(m_lifeLock) {
    		m_resuming = true;
    	}
    }

    public void onTouchEvent(int type, int id, float x, float y, long deltaTime) {
    	// Input is only queued here; it reaches the native side on the next running frame, in
    	// arrival order.
    	synchronized(m_eventLock) {
    		m_events.add(new TouchEvent(type, id, x, y, deltaTime));
    	}
	}
	
	public void onKeyEvent(int type, int code, long deltaTime) {
		synchronized(m_eventLock) {
			m_events.add(new KeyEvent(type, code, deltaTime));
    	}
	}

	public void onWindowFocusChange(boolean hasFocus) {
		synchronized(m_eventLock) {
			m_events.add(new WindowEvent(hasFocus));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// during on resume surface could be created and destroyed multiple times
		
		/* intentionally left blank */
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        m_usableDisplayWidth = width;
        m_usableDisplayHeight = height;

        // at this point native engine created but still paused
    	synchronized(m_lifeLock) {
    		// The first surface creates the native engine with its size; every later call only
    		// reports the new size to the existing engine.
    		if(!m_created) {
    			NativeBridge.nativeCreate(width, height);
    			m_created = true;
    		}else
    			NativeBridge.nativeSurfaceChanged(width, height);
    		
    	}
	}

	/**
	 * Keeps window focus events and drops touch and key events queued while suspended; for example
	 * [touch, window(false), key] becomes [window(false)].
	 */
	private void clearInputEvents() {
		synchronized(m_eventLock) {
			ArrayList<Event> events = new ArrayList<Event>();
			for(Event event:m_events) {
				if(event.m_eventType  == EventTypeWindow)
					events.add(event);
			}
			m_events = events;
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (m_renderContextCreatedCallbackPending) {
			m_renderContextCreatedCallbackPending = false;
			NativeBridge.nativeOnRenderContextCreated();
		}
		synchronized(m_lifeLock) {
    		// Resume is checked before suspend, so if both flags are set in one frame the resume
    		// is handled and the suspend waits for the following frame.
    		if(m_resuming) {
    			// currently waking the engine up
    			if(m_suspended) {
					clearInputEvents();
    				NativeBridge.nativeResume();
    				m_suspended = false;
    			}
    			m_resuming = false;
    		}else if(m_suspending) {
    			// currently pausing the engine
    			if(!m_suspended) {
    				NativeBridge.nativeSuspend();
    				m_suspended = true;
    			}
    			m_suspending = false;
    			
    			// surface waiting for render thread to suspend
    			synchronized(m_suspendLock) {
    				// Wakes the thread blocked in suspend; this frame then returns without
    				// updating or dispatching events.
    				m_suspendLock.notifyAll();
    			}
    			return;
    		}
    		
    		// if suspended do nothing
    		if(m_suspended)
    			return;
    		
    		if(m_fps != null)
    			m_fps.onDrawFrame();
    		// at this point the engine should be running
    		NativeBridge.nativeUpdate();
		}
    	// Events are dispatched after nativeUpdate and outside m_lifeLock. While suspended the
    	// early returns above skip this, so the queue grows until clearInputEvents runs on resume.
    	synchronized(m_eventLock) {
			for(Event event:m_events) {
				if(event.m_eventType == EventTypeTouch) {
					TouchEvent touchEvent = (TouchEvent)event;
					NativeBridge.nativeOnTouchEvent(touchEvent.m_touchType, touchEvent.m_touchID, touchEvent.m_touchX, touchEvent.m_touchY, touchEvent.m_dt);
				}else if(event.m_eventType == EventTypeKey) {
					KeyEvent keyEvent = (KeyEvent)event;
					NativeBridge.nativeOnKeyEvent(keyEvent.m_keyType, keyEvent.m_keyCode, keyEvent.m_dt);
				}else if(event.m_eventType == EventTypeWindow) {
					WindowEvent winEvent = (WindowEvent)event;
					NativeBridge.nativeOnWindowEvent(winEvent.m_hasFocus);
				}
			}
			// Clearing under the same lock as the adds means a producer blocks until dispatch
			// finishes, so no event is cleared without having been sent.
			m_events.clear();
		}
	}
    
    /**
     * Base for queued input; each subclass carries the fields its native call needs.
     */
    private static class Event {
    	public int m_eventType;
    	
    	public Event(int eventType) {
			m_eventType = eventType;
		}
    }
    
    private static class TouchEvent extends Event {
    	public int m_touchType;
    	public int m_touchID;
    	public float m_touchX;
    	public float m_touchY;
    	public long m_dt;
    	
    	public TouchEvent(int touchType, int touchID, float x, float y, long deltaTime) {
    		super(EventTypeTouch);
    		m_touchType = touchType;
			m_touchID = touchID;
			m_touchX = x;
			m_touchY = y;
			m_dt = deltaTime;
		}
    }

    private static class KeyEvent extends Event {
    	public int m_keyType;
    	public int m_keyCode;
    	public long m_dt;
    	
		public KeyEvent(int keyType, int keyCode, long deltaTime) {
			super(EventTypeKey);
			m_keyType = keyType;
			m_keyCode = keyCode;
			m_dt = deltaTime;
		}
    }

	private static class WindowEvent extends Event {
		public boolean m_hasFocus;

		public WindowEvent(boolean hasFocus) {
			super(EventTypeWindow);
			m_hasFocus = hasFocus;
		}
	}

    /**
     * Keeps the last 250 frame durations in a ring buffer with their running sum in m_time, and
     * logs the average once per full pass.
     */
    private static class FrameRateCalculator {
    	/**
    	 * Size of the rolling window, which the average below divides by.
    	 */
    	private final int m_sampleCount = 250;
    	private long[] m_samples = null;
    	private int m_sampleIndex = 0;
    	private long m_time = 0;
    	private long m_frameStart = 0;
    	
    	public FrameRateCalculator() {
    		m_samples = new long[m_sampleCount];
    		m_sampleIndex = 0;
    	}
    	
    	public void onDrawFrame() {
    		// Frame duration is the time since the previous call stored m_frameStart.
    		long deltaTime = System.currentTimeMillis() - m_frameStart;
    		m_frameStart = System.currentTimeMillis();
    		
    		// Subtracting the sample about to be overwritten keeps m_time equal to the sum of the
    		// buffer without re-adding every entry.
    		m_time -= m_samples[m_sampleIndex];
    		m_time += deltaTime;
    		m_samples[m_sampleIndex] = deltaTime;
   
    		++m_sampleIndex;
    		
    		// After a full pass the index wraps and the average is logged; for example, m_time of
    		// 4000 ms gives 16.0 ms per frame and 62.5 FPS.
    		if(m_sampleIndex == m_sampleCount) {
    			m_sampleIndex = 0;
    			double averageFrameTime =  (double)m_time / m_sampleCount;
    			
    			BFSDebug.i("Frame Average: " + averageFrameTime);
    			BFSDebug.i("Current FPS: " + 1000.0 / averageFrameTime);
    		}
    	}
    }
}
