/*
 * Forwards Android touch input to a BFSEngine as one call per pointer, tagged Down, Up, Move or
 * Cancel, with the pointer id, coordinates and event time. Touch events are handled for the whole
 * view by onTouchEvent, and checkEglError logs pending EGL errors.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;

public class BFSGLEngineView
extends GLSurfaceView
{
	public BFSGLEngineView(Context context, BFSEngine engine)
	{
		super(context);

		m_engine = engine;
	}
	
	public BFSEngine getEngine()
	{
		return m_engine;
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		// The raw action is compared whole, so a pointer index packed into the high byte makes the
		// simple ACTION_DOWN and ACTION_UP tests fail and sends those events to the pointer
		// branches.
		int event_action = event.getAction();
		int event_pointers = event.getPointerCount();
		
		if (MotionEvent.ACTION_DOWN == event_action)
		{
			// Every pointer in the event is reported, not only the first.
			for (int index=0; index<event_pointers; ++index)
				m_engine.onTouchEvent(BFSEngine.TouchEventTypeDown, event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
		}
		else if (
			MotionEvent.ACTION_POINTER_2_DOWN == event_action ||
			MotionEvent.ACTION_POINTER_3_DOWN == event_action ||
			MotionEvent.ACTION_POINTER_DOWN == (event_action & MotionEvent.ACTION_MASK))
		{
			// Takes the index of the pointer that changed from the action's high byte: for action
			// 0x0105, (0x0105 & 0xff00) >> 8 gives index 1, and the low byte 0x05 is
			// ACTION_POINTER_DOWN.
			final int event_index = (event_action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			
			m_engine.onTouchEvent(BFSEngine.TouchEventTypeDown, event.getPointerId(event_index), event.getX(event_index), event.getY(event_index), event.getEventTime());
		}
		else if (MotionEvent.ACTION_UP == event_action)
		{
			for (int index=0; index<event_pointers; ++index)
				m_engine.onTouchEvent(BFSEngine.TouchEventTypeUp, event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
		}
		else if (
			MotionEvent.ACTION_POINTER_2_UP == event_action ||
			MotionEvent.ACTION_POINTER_3_UP == event_action ||
			MotionEvent.ACTION_POINTER_UP == (event_action & MotionEvent.ACTION_MASK))
		{
			final int event_index = (event_action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			
			m_engine.onTouchEvent(BFSEngine.TouchEventTypeUp, event.getPointerId(event_index), event.getX(event_index), event.getY(event_index), event.getEventTime());
		}
		else if (MotionEvent.ACTION_MOVE == event_action)
		{
			final int event_history_count = event.getHistorySize();
			
			// Historical samples are sent oldest first, and the current positions follow at 126,
			// so the engine gets each pointer's moves in time order.
			for (int history_index=0; history_index<event_history_count; ++history_index)
			{
				for (int pointer_index=0; pointer_index<event_pointers; ++pointer_index)
				{
					m_engine.onTouchEvent(BFSEngine.TouchEventTypeMove, event.getPointerId(pointer_index),
						event.getHistoricalX(pointer_index, history_index),
						event.getHistoricalY(pointer_index, history_index),
						event.getHistoricalEventTime(history_index));
				}
			}
			
			for (int index=0; index<event_pointers; ++index)
				m_engine.onTouchEvent(BFSEngine.TouchEventTypeMove, event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
		}
	    else if (MotionEvent.ACTION_MOVE == event_action || MotionEvent.ACTION_CANCEL == event_action)
	    {
			for (int index=0; index<event_pointers; ++index)
				m_engine.onTouchEvent(BFSEngine.TouchEventTypeCancel, event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
	    }
		else
			return false;
		
		return true;
	}
	
	protected static void checkEglError(String op, EGL10 egl)
	{
		int error;
	    
		// eglGetError returns one pending error per call, so the loop runs until EGL_SUCCESS and
		// logs each queued error in hex.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
	    {
			BFSDebug.e(String.format("BFSGLEngineView: %s: EGL error: 0x%x", op, error));
	    }
	}
	
	private BFSEngine m_engine;
}
