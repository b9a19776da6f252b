/*
 * Times nested tasks. Each start() creates a TaskInfo whose parent is the task open at that
 * moment, forming a tree whose roots are kept apart for printing. Only the latest open task is
 * tracked, so tasks must be stopped innermost first; stopping one makes its parent the open task
 * again. stop() closes all remaining open tasks and fixes the end time. toString() prints the
 * total, then each task's time and share of that total, with children in brackets after their
 * parent.
 */
package com.selsavan.federated.agent.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple stop-watch like class for code execution timing.
 */

public class Stopwatch
{
    private Long startTimeMillis;
    private Long endTimeMillis;
    /**
     * tasks holds every task in start order; rootTasks holds only those started while nothing was
     * open, and those are what toString walks.
     */
    private final List<TaskInfo> tasks = new ArrayList<>(1);
    private final List<TaskInfo> rootTasks = new ArrayList<>(1);
    private TaskInfo latestOpenTask;

    public Stopwatch()
    {
        this.startTimeMillis = System.currentTimeMillis();
    }

    public TaskInfo start(String taskName) throws IllegalStateException
    {
        // A task is a root only when nothing is open; the TaskInfo constructor itself links the
        // task to its parent and marks it as the latest open task.
        boolean rootTask = (latestOpenTask == null);
        TaskInfo task = new TaskInfo(this, taskName, latestOpenTask);
        tasks.add(task);
        if (rootTask) {
            rootTasks.add(task);
        }
        return task;
    }

    /**
     * This closes all open tasks.
     */
    public void stop()
    {
        // Each stop() moves latestOpenTask to the stopped task's parent, so this loop climbs from
        // the innermost task to the root and ends at null.
        while (latestOpenTask != null) {
            latestOpenTask.stop();
        }
        endTimeMillis = System.currentTimeMillis();
    }

    public long getTotalTimeMillis()
    {
        // With no tasks started, the total reads 0 even though the stopwatch has been running
        // since construction.
        if ((null == startTimeMillis) || (tasks.isEmpty())) {
            return 0;
        }
        else if (null == endTimeMillis) {
            return System.currentTimeMillis() - startTimeMillis;
        }
        else {
            return endTimeMillis - startTimeMillis;
        }
    }

    public String shortSummary()
    {
        return "Total: " + getTotalTimeMillis() + " ms";
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(shortSummary());
        sb.append(". ");
        tasksToString(sb, rootTasks);
        return sb.toString();
    }

    private void tasksToString(StringBuilder sb, List<TaskInfo> tasks)
    {
        boolean first = true;
        for (TaskInfo task : tasks) {
            if (!first) {
                sb.append("; ");
            }
            else {
                first = false;
            }
            sb.append(task.getTaskName())
                .append(": ")
                .append(task.getTimeMillis())
                .append(" ms");
            // Rounded share of the total; for example, a 30 ms task in a 120 ms total shows 25%.
            long percent = Math.round(100.0 * task.getTimeMillis() / getTotalTimeMillis());
            sb.append(" (")
                .append(percent)
                .append("%)");
            if (!task.childTasks.isEmpty()) {
                sb.append(" [");
                tasksToString(sb, task.childTasks);
                sb.append("]");
            }
        }
    }

    public static final class TaskInfo implements AutoCloseable
    {
        private final Stopwatch stopwatch;
        private final String taskName;
        private final long startTimeMillis;
        private Long endTimeMillis;
        private final TaskInfo parentTask;
        private final List<TaskInfo> childTasks = new ArrayList<>();

        TaskInfo(Stopwatch stopwatch, String taskName, TaskInfo parentTask)
        {
            this.stopwatch = stopwatch;
            this.taskName = taskName;
            this.startTimeMillis = System.currentTimeMillis();
            this.parentTask = parentTask;
            if (null != this.parentTask) {
                this.parentTask.childTasks.add(this);
            }
            if (null != this.stopwatch) {
                this.stopwatch.latestOpenTask = this;
            }
        }

        public String getTaskName() {
            return taskName;
        }

        public void stop()
        {
            // A second stop() changes nothing: only the first call records the end time and hands
            // the open-task slot back to the parent.
            if (null == endTimeMillis) {
                endTimeMillis = System.currentTimeMillis();
                if (null != stopwatch) {
                    stopwatch.latestOpenTask = this.parentTask;
                }
            }
        }

        public boolean isRunning() {
            return (endTimeMillis == null);
        }

        public long getTimeMillis() {
            if (endTimeMillis != null) {
                return endTimeMillis - startTimeMillis;
            }
            else {
                return System.currentTimeMillis() - startTimeMillis;
            }
        }

        @Override
        public void close()
        {
            stop();
        }
    }
}
