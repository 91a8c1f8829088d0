/*
 * Keeps a static registry of transfer tasks and runs them in submission order, with at most two
 * working at once. submit registers a task and starts it only if fewer than two are working and
 * its status is ready. removeTask frees a slot and starts the next ready tasks until two are
 * working. Every public method locks on allTasks, all state is static so every caller shares one
 * schedule, and task priority plays no part here.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TransferScheduler
{
  private static final int MAX_WORKING_COUNT = 2;
  /**
   * Set to true by cancelAll; no code here sets it back to false.
   */
  public static boolean stopped = false;
  private static List<TransferTask> allTasks = new CopyOnWriteArrayList<TransferTask>();
  private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<TransferTask>();
  
  public static void submit(TransferTask task)
  {
    ensureLists();
    synchronized (allTasks)
    {
      if (!allTasks.contains(task)) {
        allTasks.add(task);
      }
      // A full working set leaves the task registered but not started, waiting for removeTask.
      // Example: with A and B working, submitting C adds C to allTasks and returns.
      if (workingTasks.size() >= MAX_WORKING_COUNT) {
        return;
      }
      if (task.getStatus() == TransferStatus.ready.getValue()) {
        startTask(task);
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
        if (task.getId() == id) {
          // Returns the first match in submission order, or null when no id matches.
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
    // An id of -1 returns false without a search.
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
        workingTasks.remove(task);
      }
      // Scans the remaining tasks in submission order and starts each ready one until two are
      // working. Example: after A is removed, B is still working and C and D are ready; C starts,
      // the count reaches two, and the loop stops before D.
      Iterator<TransferTask> remaining = allTasks.iterator();
      while (remaining.hasNext())
      {
        task = remaining.next();
        if (task.getStatus() == TransferStatus.ready.getValue() && workingTasks.size() < MAX_WORKING_COUNT) {
          startTask(task);
        }
        if (workingTasks.size() >= MAX_WORKING_COUNT) {
          break;
        }
      }
      return true;
    }
  }
  
  /**
   * Cancels every task, empties both lists and sets stopped. It returns -1 only when allTasks is
   * null and 1 otherwise.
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
      stopped = true;
      return 1;
    }
  }
  
  private static void startTask(TransferTask task)
  {
    // A task already in the working set is not started again. It is added before execute, so the
    // working count is already right while execute runs.
    if (workingTasks.contains(task)) {
      return;
    }
    workingTasks.add(task);
    task.setStatus(TransferStatus.working.getValue());
    task.execute();
  }
}
