package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scheduler without a priority queue. Tasks start only while fewer than two are working. stopped
 * becomes true in cancelAll.
 */
public final class TransferScheduler
{
  private static final int MAX_WORKING_COUNT = 2;
  /**
   * Set by cancelAll. Nothing in this class reads it or resets it.
   */
  public static boolean stopped = false;
  private static List<TransferTask> allTasks = new CopyOnWriteArrayList<TransferTask>();
  private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<TransferTask>();
  
  public static void submit(TransferTask paramTransferTask)
  {
    ensureLists();
    synchronized (allTasks)
    {
      if (!allTasks.contains(paramTransferTask)) {
        allTasks.add(paramTransferTask);
      }
      // With two tasks working, a submit only records the task. removeTask starts it later, once a
      // slot frees.
      if (workingTasks.size() >= 2) {
        return;
      }
      if (paramTransferTask.getStatus() == TransferStatus.ready.getValue()) {
        startTask(paramTransferTask);
      }
    }
  }
  
  public static TransferTask getTask(int paramInt)
  {
    ensureLists();
    synchronized (allTasks)
    {
      Iterator localIterator = allTasks.iterator();
      while (localIterator.hasNext())
      {
        TransferTask localTransferTask = (TransferTask)localIterator.next();
        if (localTransferTask.getId() == paramInt) {
          return localTransferTask;
        }
      }
      return null;
    }
  }
  
  public static List<Integer> listTaskIds()
  {
    ensureLists();
    List<Integer> localList = new ArrayList<Integer>();
    synchronized (allTasks)
    {
      Iterator localIterator = allTasks.iterator();
      while (localIterator.hasNext())
      {
        TransferTask localTransferTask = (TransferTask)localIterator.next();
        localList.add(Integer.valueOf(localTransferTask.getId()));
      }
      return localList;
    }
  }
  
  /**
   * Same lookup as getTask, but without calling ensureLists first.
   */
  public static boolean hasTask(int paramInt)
  {
    synchronized (allTasks)
    {
      if (allTasks != null)
      {
        Iterator localIterator = allTasks.iterator();
        while (localIterator.hasNext())
        {
          TransferTask localTransferTask = (TransferTask)localIterator.next();
          if (localTransferTask.getId() == paramInt) {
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
  
  /**
   * Removal does not cancel the task. It is only dropped from both lists before free slots are
   * refilled. Returns false for id -1 or an unknown id.
   */
  public static boolean removeTask(int paramInt)
  {
    if (allTasks == null) {
      return false;
    }
    if (paramInt == -1) {
      return false;
    }
    synchronized (allTasks)
    {
      TransferTask localTransferTask = null;
      Iterator localIterator1 = allTasks.iterator();
      while (localIterator1.hasNext())
      {
        TransferTask candidate = (TransferTask)localIterator1.next();
        if (candidate.getId() == paramInt)
        {
          localTransferTask = candidate;
          break;
        }
      }
      if (localTransferTask == null) {
        return false;
      }
      allTasks.remove(localTransferTask);
      if (workingTasks.contains(localTransferTask)) {
        workingTasks.remove(localTransferTask);
      }
      // Example: working [A, B], allTasks [A, B, C, D], with C and D ready. Removing A starts C,
      // the size reaches 2 and the loop stops, so D waits.
      Iterator localIterator2 = allTasks.iterator();
      while (localIterator2.hasNext())
      {
        localTransferTask = (TransferTask)localIterator2.next();
        if (localTransferTask.getStatus() == TransferStatus.ready.getValue() && workingTasks.size() < 2) {
          startTask(localTransferTask);
        }
        if (workingTasks.size() >= 2) {
          break;
        }
      }
      return true;
    }
  }
  
  /**
   * Cancels every task, clears both lists and sets stopped. Returns -1 only when allTasks is null,
   * otherwise 1.
   */
  public static int cancelAll()
  {
    if (allTasks == null) {
      return -1;
    }
    synchronized (allTasks)
    {
      Iterator localIterator = allTasks.iterator();
      while (localIterator.hasNext())
      {
        TransferTask localTransferTask = (TransferTask)localIterator.next();
        localTransferTask.cancel();
      }
      allTasks.clear();
      workingTasks.clear();
      stopped = true;
      return 1;
    }
  }
  
  /**
   * The only place tasks enter workingTasks. Starting a task that is already working does nothing.
   */
  private static void startTask(TransferTask paramTransferTask)
  {
    if (workingTasks.contains(paramTransferTask)) {
      return;
    }
    workingTasks.add(paramTransferTask);
    paramTransferTask.setStatus(TransferStatus.working.getValue());
    paramTransferTask.execute();
  }
}
