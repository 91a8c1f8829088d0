package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static scheduler over three lists. allTasks holds every submitted task. Normal tasks start only
 * while fewer than two are working. Max-priority tasks start at once, and at most three of them
 * are held in priorityTasks.
 */
public final class PriorityTransferScheduler
{
  /**
   * The limit checks below use the literal 2, not this constant, so a change here must be repeated
   * there.
   */
  private static final int MAX_WORKING_COUNT = 2;
  /**
   * The eviction checks use the literal 3, not this constant, so both must change together.
   */
  private static final int MAX_PRIORITY_COUNT = 3;
  private static List<TransferTask> allTasks = new CopyOnWriteArrayList<TransferTask>();
  private static List<TransferTask> workingTasks = new CopyOnWriteArrayList<TransferTask>();
  /**
   * A LinkedList, so poll, offer and remove are wrapped in synchronized blocks on it. Insertion
   * order is eviction order: the oldest queued task is dropped first.
   */
  private static Queue<TransferTask> priorityTasks = new LinkedList<TransferTask>();
  
  public static void submit(TransferTask paramTransferTask)
  {
    ensureLists();
    synchronized (allTasks)
    {
      // A resubmitted task is not listed twice, but it still goes through the start logic below.
      if (!allTasks.contains(paramTransferTask)) {
        allTasks.add(paramTransferTask);
      }
      if (paramTransferTask.getPriority() == Priority.maxPriority.getValue())
      {
        // max-priority tasks bypass the working limit; once three are queued the oldest one is cancelled
        if (priorityTasks.size() >= 3)
        {
          TransferTask localTransferTask = null;
          synchronized (priorityTasks)
          {
            localTransferTask = (TransferTask)priorityTasks.poll();
          }
          if (localTransferTask != null)
          {
            localTransferTask.cancel();
            allTasks.remove(localTransferTask);
          }
        }
        synchronized (priorityTasks)
        {
          priorityTasks.offer(paramTransferTask);
        }
        startTask(paramTransferTask);
      }
      else
      {
        // With two tasks working, a normal task is only recorded. It stays unstarted until
        // removeTask frees a slot.
        if (workingTasks.size() >= 2) {
          return;
        }
        // Only tasks in the ready status are started. Tasks in any other status are recorded and
        // left alone.
        if (paramTransferTask.getStatus() == TransferStatus.ready.getValue()) {
          addToWorking(paramTransferTask);
        }
      }
    }
  }
  
  /**
   * Linear scan by id. Returns the first match, or null when no task has that id.
   */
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
  
  /**
   * Builds a new list of ids in submission order. Changing it does not affect the scheduler.
   */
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
      allTasks = new CopyOnWriteArrayList<TransferTask>();
    }
  }
  
  /**
   * Returns false for id -1 or an unknown id. A removed max-priority task is cancelled and the
   * method returns at once. Any other removal refills the working slots.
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
        synchronized (workingTasks)
        {
          workingTasks.remove(localTransferTask);
        }
      }
      // Only tasks still in priorityTasks are cancelled here. A removed normal task is only
      // dropped from the lists.
      if (priorityTasks.contains(localTransferTask))
      {
        localTransferTask.cancel();
        synchronized (priorityTasks)
        {
          priorityTasks.remove(localTransferTask);
        }
        return true;
      }
      // Walks the remaining tasks in submission order and starts ready ones while fewer than two
      // are working.
      Iterator localIterator2 = allTasks.iterator();
      while (localIterator2.hasNext())
      {
        localTransferTask = (TransferTask)localIterator2.next();
        if (localTransferTask.getStatus() == TransferStatus.ready.getValue() && workingTasks.size() < 2) {
          addToWorking(localTransferTask);
        }
        if (workingTasks.size() >= 2) {
          break;
        }
      }
      return true;
    }
  }
  
  /**
   * Cancels every task, then empties all three lists. Returns -1 only when allTasks is null,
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
      priorityTasks.clear();
      return 1;
    }
  }
  
  /**
   * A task already in workingTasks is neither added again nor executed again.
   */
  private static void addToWorking(TransferTask paramTransferTask)
  {
    if (!workingTasks.contains(paramTransferTask))
    {
      workingTasks.add(paramTransferTask);
      startTask(paramTransferTask);
    }
  }
  
  /**
   * Same eviction as the max-priority branch of submit. Example: with A, B, C queued, queuing D
   * polls and cancels A, removes it from allTasks, and leaves B, C, D.
   */
  private static void enqueuePriority(TransferTask paramTransferTask)
  {
    if (priorityTasks.size() >= 3)
    {
      TransferTask localTransferTask = null;
      synchronized (priorityTasks)
      {
        localTransferTask = (TransferTask)priorityTasks.poll();
      }
      if (localTransferTask != null)
      {
        localTransferTask.cancel();
        allTasks.remove(localTransferTask);
      }
    }
    synchronized (priorityTasks)
    {
      priorityTasks.offer(paramTransferTask);
    }
    startTask(paramTransferTask);
  }
  
  /**
   * Status becomes working before execute, so a later submit of the same task no longer sees it as
   * ready.
   */
  private static void startTask(TransferTask paramTransferTask)
  {
    paramTransferTask.setStatus(TransferStatus.working.getValue());
    paramTransferTask.execute();
  }
}
