/*
 * Keeps the proxy activity classes that can be handed to plugin activities, and records which
 * plugin activity holds each one. registerActivity vets a candidate proxy and files it as the
 * default or shared-task class. When the proxy reports itself slotted, it is filed instead as a
 * free entry in one of eight maps chosen by launch mode and process mode. acquireSlot claims the
 * first free entry for a plugin activity and records it by name, and unregisterActivity frees that
 * entry and drops the record. The task affinity of the first proxy that reaches the affinity check
 * becomes mandatory for later ones.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

final class ProxyRegistry {

  /**
   * Static, and set to the default class only when ProxyMapper.isMainProcess accepts the
   * environment's process name.
   */
  public static Class proxyActivityClass = null;
  private Class defaultActivityClass = null;
  private Class sharedTaskClass = null;
  /**
   * Counts successful registrations, including a proxy registered twice. hasActivities reads this
   * count, while isEmpty reads the occupancy records.
   */
  private int activityCount = 0;
  
  // 4 launch modes, single process and multi process
  private final HashMap[] launchModeSlots = new HashMap[8];
  
  /**
   * Maps a plugin activity name to the ActivityRecord of the slot it holds.
   */
  private final HashMap recordsByName = new HashMap();
  private final HashSet whitelist = new HashSet();
  private final ProcessEnv environment;

  public ProxyRegistry(ProcessEnv environment) {
    
    String[] affinityWhitelist = new String[] {
        "com.dt.p.DtActivity",
    };
    for(String name : affinityWhitelist) {
      
      whitelist.add(name);
    }
    
    this.environment = environment;
    
    for(int index = 0; index < launchModeSlots.length; index ++) {
      
      launchModeSlots[index] = new HashMap();
    }
  }

  private int adjustFlags(
      ActivityInfo info,
      Class proxyCandidate,
      int intentFlags
      ) {
    
    /*
     * the default and the shared task proxies
     * drop FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_REORDER_TO_FRONT
     */
    if((proxyCandidate == defaultActivityClass
        || proxyCandidate == sharedTaskClass)
        && (intentFlags & (
            Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
          
      // Example: SINGLE_TOP | NEW_TASK for the default proxy becomes NEW_TASK, while a slotted
      // proxy gets the flags unchanged. A noHistory activity gains NO_HISTORY whichever proxy is
      // chosen.
      intentFlags &= ~(
          Intent.FLAG_ACTIVITY_SINGLE_TOP
          | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
      );
    }
    
    /*
     * a noHistory activity is started with FLAG_ACTIVITY_NO_HISTORY
     */
    if((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
    
      intentFlags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
    }
    return intentFlags;
  }
  
  private Class acquireSlot(
      ActivityInfo info,
      int launchMode,
      boolean isMultiProcess
      ) {
    
    Class activityClass = null;
    HashMap record = getSlotMap(launchMode, isMultiProcess);
    String selectedSlotName = null;
    
    if(record != null) {
    
      // A null value marks a free slot, and setValue writes the activity name into the map itself.
      // HashMap iteration order decides which free slot wins. When all slots are taken,
      // activityClass is null after the loop, so no record is made and null is returned.
      for(Iterator iterator = record.entrySet().iterator();
          iterator.hasNext();) {
        
        activityClass = null;
        
        Map.Entry entry = (Map.Entry) iterator.next();
          
        /*
         * was the slot occupied?
         */
        selectedSlotName = (String) entry.getValue();
        if(selectedSlotName != null) {
          
          continue;
        }
          
        /*
         * assign class name to selected slot
         */
        activityClass = (Class) entry.getKey();
        entry.setValue(info.name);
          
        //select a slot, and break out
        break;
      }
    } else {
      
      return null;
    }
    
    /*
     * success with a free slot, record it by activity name
     */
    if(activityClass != null) {

      ActivityRecord activityRecord = new ActivityRecord(
          this,
          activityClass,
          launchMode,
          isMultiProcess
      );
      recordsByName.put(info.name, activityRecord);
    }
    return activityClass;
  }

  private HashMap getSlotMap(int launchMode, boolean isMultiProcess) {
    
    HashMap record = null;
    // Example: launchMode 2 in multi-process mode gives index 6; a launch mode outside 0 to 3
    // gives null.
    if(launchMode >= 0
        && launchMode <= 3) {
  
      int mask = isMultiProcess
          ? 4
          : 0;
      int index = launchMode + mask;
      if(index < launchModeSlots.length) {
        
        record = launchModeSlots[index];
      }
    }
    
    return record;
  }
  
  public final native Class a(
      ActivityInfo info,
      Intent intent
      );

  public final boolean hasActivities() {
    
    return activityCount > 0;
  }

  public final boolean registerActivity(ActivityInfo info) {

    boolean success = false;
    Class activityClass = null;
    
    try {

      // The class is loaded through the host class loader without running its static initializers.
      // It is then instantiated with its no-argument constructor only to ask for its declared
      // launch mode, process mode and slotting. A load or construction failure returns false.
      activityClass = Class.forName(
          info.name,
          false,
          PluginHost.hostClassLoader
      );
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    
    ProxyComponent testInstance = null;
    
    try {
      
      testInstance = (ProxyComponent) activityClass.newInstance();
    } catch (Exception e) {
    }
    
    if(testInstance == null) {
      
      return false;
    } else if(!ProxyComponent.class.isInstance(testInstance)) {
      
      return false;
    }
    
    /*
     * all proxies need the same task affinity
     */
    if(this.taskAffinity == null) {
      
      this.taskAffinity = info.taskAffinity;
    } else {
      
      if(!this.taskAffinity.equals(info.taskAffinity)) {
        
        return false;
      }
    }
    
    boolean isMultiProcess = PluginHost.isMultiProcess(
        PluginHost.getCurrentProcessName(),
        info
    );
    /*
     * check that the proxy declares the same launch mode and process mode
     */
    ProxyComponent component = (ProxyComponent) testInstance;
    // The proxy's own declarations must match the manifest's launch mode and the process mode that
    // PluginHost computes for the current process.
    if(component.getLaunchMode() != info.launchMode) {

      return false;
    } else if(component.isMultiProcess() != isMultiProcess) {

      return false;
    }
    
    if(!component.isSlotted()) {
      
      if(!component.isMultiProcess()) {
        
        defaultActivityClass = activityClass;
        if(ProxyMapper.isMainProcess(environment.getProcessName())) {
          
          proxyActivityClass = defaultActivityClass;
        }
      } else {
        
        if(!component.isMultiProcess()) {
          return false;
        } else {
          
          sharedTaskClass = activityClass;
        }
      }
    } else {
        
      HashMap record = getSlotMap(info.launchMode, isMultiProcess);
      if(record == null) {
        
        return false;
      }
      // A new key starts free. Re-registering a proxy keeps its entry, so an occupied slot is not
      // freed.
      if(record.get(activityClass) == null) {
       
        record.put(activityClass, null);
      }
    }
    
    activityCount ++;
    success = true;
    
    return success;
  }
  
  private String taskAffinity = null;
  public final boolean isEmpty() {
    
    return this.recordsByName.size() == 0;
  }

  public final void unregisterActivity(ActivityInfo info) {
    
    ActivityRecord r = (ActivityRecord) recordsByName.get(info.name);
    if(r != null) {
      
      //now clear the slot record
      HashMap slotMap = this.getSlotMap(r.launchMode, r.multiProcess);
      // The slot is freed only if its map still holds that proxy class; an unknown activity name
      // is ignored.
      if(slotMap != null
          && slotMap.containsKey(r.proxyClass)) {
        
        slotMap.put(r.proxyClass, null);
      }
      
      //finally, remove it from our record
      recordsByName.remove(info.name);
    }
  }
}
