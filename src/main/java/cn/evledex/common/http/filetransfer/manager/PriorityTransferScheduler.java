/*
 * Keeps a static registry of transfer tasks and decides which of them run. Tasks that are not
 * max-priority start in submission order, with at most two in workingTasks at a time, and
 * removeTask refills that set from the remaining ready tasks. Max-priority tasks skip that set and
 * start at once from a queue that holds at most three. Every public method locks on allTasks, and
 * all state is static, so every caller shares one schedule.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PriorityTransferScheduler
{
  private static final int MAX_WORKING_COUNT = 2;
  private static final int MAX_PRIORITY_COUNT = 3;
  /**
   * Every submitted task in submission order, without duplicates; getTask, listTaskIds and hasTask
   * search only this list.
   */
  private static List<TransferTask> allTasks = new CopyOnWriteArrayList<TransferTask>();
  /**
   * Started tasks that are not max-priority and have not been removed; its size is what
   * MAX_WORKING_COUNT caps.
   */
  private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<TransferTask>();
  /**
   * Max-priority tasks in start order, oldest at the head; each poll, offer and remove on this
   * LinkedList holds its own monitor.
   */
  private static Queue<TransferTask> priorityTasks = new LinkedList<TransferTask>();
  
  public static void submit(TransferTask task)
  {
    // Rebuilds allTasks and workingTasks if either is null before they are locked or read.
    ensureLists();
    synchronized (allTasks)
    {
      if (!allTasks.contains(task)) {
        allTasks.add(task);
      }
      if (task.getPriority() == Priority.maxPriority.getValue())
      {
        // max-priority tasks bypass the working limit; once three are queued the oldest one is cancelled
        enqueuePriority(task);
      }
      else
      {
        // A full working set leaves the task registered but not started, and a later removeTask
        // call may start it. Example: with A and B working, submitting C only adds C to allTasks.
        if (workingTasks.size() >= MAX_WORKING_COUNT) {
          return;
        }
        // Only a ready task starts here; a task submitted again after it started is working, so it
        // is just kept.
        if (task.getStatus() == TransferStatus.ready.getValue()) {
          addToWorking(task);
        }
      }
    }
  }
  
  public static TransferTask getTask(int id)
  {
    ensureLists();
    synchronized (allTasks)
    {
      Iterator<TransferTask> iterator = allTasks.iterator();
      while (iterator.hasNext())
      {
        TransferTask task = iterator.next();
        // Returns the first match in submission order, or null when no task has that id.
        if (task.getId() == id) {
          return task;
        }
      }
      return null;
    }
  }
  
  public static List<Integer> listTaskIds()
  {
    ensureLists();
    List<Integer> ids = new ArrayList<Integer>();
    synchronized (allTasks)
    {
      Iterator<TransferTask> iterator = allTasks.iterator();
      while (iterator.hasNext())
      {
        TransferTask task = iterator.next();
        // The ids go into a new ArrayList, so callers can change the result without touching the
        // registry.
        ids.add(task.getId());
      }
      return ids;
    }
  }
  
  public static boolean hasTask(int id)
  {
    synchronized (allTasks)
    {
      if (allTasks != null)
      {
        Iterator<TransferTask> iterator = allTasks.iterator();
        while (iterator.hasNext())
        {
          TransferTask task = iterator.next();
          if (task.getId() == id) {
            return true;
          }
        }
      }
      return false;
    }
  }
  
  private static void ensureLists()
  {
    if (allTasks == null) {
      allTasks = new CopyOnWriteArrayList<TransferTask>();
    }
    if (workingTasks == null) {
      workingTasks = new CopyOnWriteArrayList<TransferTask>();
    }
  }
  
  public static boolean removeTask(int id)
  {
    if (allTasks == null) {
      return false;
    }
    // An id of -1 returns false without a search, and nothing is removed.
    if (id == -1) {
      return false;
    }
    synchronized (allTasks)
    {
      TransferTask task = null;
      Iterator<TransferTask> iterator = allTasks.iterator();
      while (iterator.hasNext())
      {
        TransferTask candidate = iterator.next();
        if (candidate.getId() == id)
        {
          task = candidate;
          break;
        }
      }
      if (task == null) {
        return false;
      }
      allTasks.remove(task);
      if (workingTasks.contains(task)) {
        synchronized (workingTasks)
        {
          workingTasks.remove(task);
        }
      }
      // A task found in the priority queue is cancelled and dropped from it, and the method
      // returns true at once without starting any other task.
      if (priorityTasks.contains(task))
      {
        task.cancel();
        synchronized (priorityTasks)
        {
          priorityTasks.remove(task);
        }
        return true;
      }
      // Walks the remaining tasks in submission order and starts ready ones while fewer than two
      // are working.
      Iterator<TransferTask> remaining = allTasks.iterator();
      while (remaining.hasNext())
      {
        task = remaining.next();
        if (task.getStatus() == TransferStatus.ready.getValue() && workingTasks.size() < MAX_WORKING_COUNT) {
          addToWorking(task);
        }
        if (workingTasks.size() >= MAX_WORKING_COUNT) {
          break;
        }
      }
      return true;
    }
  }
  
  /**
   * Cancels every registered task in submission order, then empties all three structures. It
   * returns -1 only when allTasks is null and 1 otherwise.
   */
  public static int cancelAll()
  {
    if (allTasks == null) {
      return -1;
    }
    synchronized (allTasks)
    {
      Iterator<TransferTask> iterator = allTasks.iterator();
      while (iterator.hasNext())
      {
        TransferTask task = iterator.next();
        task.cancel();
      }
      allTasks.clear();
      workingTasks.clear();
      priorityTasks.clear();
      return 1;
    }
  }
  
  private static void addToWorking(TransferTask task)
  {
    // The contains check stops a task from being added or started twice while it is in the working
    // set.
    if (!workingTasks.contains(task))
    {
      workingTasks.add(task);
      startTask(task);
    }
  }
  
  /**
   * Queues and starts a max-priority task. Example: with A, B, C queued, queuing D polls and
   * cancels A, removes it from allTasks, and leaves B, C, D.
   */
  private static void enqueuePriority(TransferTask task)
  {
    if (priorityTasks.size() >= MAX_PRIORITY_COUNT)
    {
      TransferTask oldest = null;
      synchronized (priorityTasks)
      {
        oldest = priorityTasks.poll();
      }
      if (oldest != null)
      {
        oldest.cancel();
        allTasks.remove(oldest);
      }
    }
    synchronized (priorityTasks)
    {
      priorityTasks.offer(task);
    }
    startTask(task);
  }
  
  private static void startTask(TransferTask task)
  {
    // Status becomes working before execute, so a task that is not max-priority and is submitted
    // again fails the ready check and is not started a second time.
    task.setStatus(TransferStatus.working.getValue());
    task.execute();
  }
}
