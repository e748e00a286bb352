/*
 * Base for the listener proxies: it holds an enabled flag, true by default, and reads a player's
 * private listener field by reflection.
 */
package com.npaw.plugin.videoview.listeners;

import com.npaw.plugin.utils.YouboraLog;

import java.lang.reflect.Field;

public class ListenerProxy {
	private boolean enabled = true;
	
	/**
	 * Reads a private field by name, walking up the class hierarchy of the given object.
	 */
	protected Object readField(Object player, String name){
		// Stays null when no class in the hierarchy declares the field or the field cannot be
		// read; the failure is only logged, and callers then have no listener to forward to.
		Object listener = null;
		
		try {
			Class<?> clazz = player.getClass();
			Field field = null;
			// Stops at the first class that declares the name, so a field in a superclass is found
			// after one NoSuchFieldException per subclass level, and clazz is left pointing at the
			// declaring class.
			while (field == null && clazz != null){
				try{
					YouboraLog.logDebug("Searching "+ name +" in "+ clazz.getName());
					field = clazz.getDeclaredField(name);
				}catch (NoSuchFieldException e){
					clazz = clazz.getSuperclass();
				}
			}
			
			if (field == null) {
				throw new NoSuchFieldException(name);
			}
			YouboraLog.logDebug("Found "+ name +" on "+ clazz.getName());
			field = clazz.getDeclaredField(name);
			// Needed because the listener fields are private.
			field.setAccessible(true);
			// The value is read at this moment, so a listener set on the player later is not seen.
			listener = field.get(player);
			
		} catch (NoSuchFieldException e1) {
			YouboraLog.logException(e1);
		} catch (IllegalArgumentException e) {
			YouboraLog.logException(e);
		} catch (IllegalAccessException e) {
			YouboraLog.logException(e);
		}
		
		if (name.equals("mOnCompletionListener")){YouboraLog.logDebug("onCompletion listener => "+ listener);}
		if (name.equals("mOnErrorListener")){YouboraLog.logDebug("onError listener => "+ listener);}
		if (name.equals("mOnInfoListener")){YouboraLog.logDebug("onInfo listener => "+ listener);}
		if (name.equals("mOnPreparedListener")){YouboraLog.logDebug("onPrepared listener => "+ listener);}
		
		return listener;
	}
	
	public void setEnabled(boolean enable){
		enabled = enable;
	}
	
	public boolean getEnabled(){
		return enabled;
	}

}
