// Stand-in for the library's task executor: each task runs on a thread of its own.
package cn.brivovia.library.task;

public class TaskExecutor {
    public static void execute(Runnable task) {
        new Thread(task, "TaskExecutor").start();
    }
}
