/*
 * Tracks activities in a static stack of weak references and finishes them singly, by simple class
 * name, all at once, or all except one class, and can also exit or relaunch the app. getAppManager
 * lazily creates the singleton together with the stack, and most static methods dereference
 * activityStack without a null check, so getAppManager or addActivity must run first. currentRef
 * is shared state that adding, peeking, popping and the finish-all loops overwrite. destoryStatck
 * nulls both the stack and the instance, so the next getAppManager call rebuilds them.
 */
package util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class AppManager {

    public static final String TAG = "AppManager";

    public void AppLoginOut(Context context) {
    }


    public static void AppExitNoActivity(Context context) {
    }


    /**
     * 退出应用，退出所有Activity，退出终端
     */
    public static void AppExit(Context context) {
        // Called for its side effect of creating the stack, since finishAllActivity synchronizes
        // on it and a null stack would throw.
        AppManager.getAppManager();
        finishAllActivity();
        System.exit(0);
    }

    /**
     * 重启应用
     */
    public static void restartApp(Context context) {
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the launch
        // activity in its task instead of stacking a second copy.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(restartIntent);
    }

    /**
     * Weak references keep the stack from holding activities alive; an entry whose activity was
     * collected returns null from get() and is skipped by the loops below.
     */
    private static Stack<WeakReference<Activity>> activityStack;
    private static AppManager instance;
    private static WeakReference<Activity> currentRef = null;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
            // The stack is created only alongside the first instance; after destoryStatck, both
            // are created again.
            activityStack = new Stack<WeakReference<Activity>>();

        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            // Recreates the stack after destoryStatck even though instance stays null until
            // getAppManager runs.
            activityStack = new Stack<>();
        }
        currentRef = new WeakReference<Activity>(activity);
        activityStack.add(currentRef);

    }

    /**
     * 获取当前Activity（堆栈中最后一个添加的）
     */
    public Activity currentActivity() {
        Activity activity = null;
        // Returns null when the stack is empty or when the top entry's activity has been
        // collected.
        if (activityStack.size() > 0) {
            currentRef = activityStack.lastElement();
            activity = currentRef.get();
        }
        return activity;
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public static void finishActivity() {
        // Does nothing on an empty stack; otherwise removes the top entry and finishes its activity.
        if (activityStack.isEmpty()) {
            return;
        }
        // The top entry is popped even if its activity was already collected.
        currentRef = activityStack.pop();
        Activity activity = currentRef.get();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // Matching is by simple class name from the bottom of the stack, so with two instances
            // A1 (bottom) and A2 of one class, passing A2 finishes A1.
            finishActivity(activity.getClass());
        }
    }

    /**
     * 结束并移除第一个与指定类同名的Activity
     */
    public static void finishActivity(Class<?> cls) {
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> currentRef = iterator.next();
            // Only simple names are compared, so same-named classes from different packages also
            // match.
            if (currentRef.get() != null && cls.getSimpleName().equals(currentRef.get().getClass().getSimpleName())) {
                iterator.remove();
                currentRef.get().finish();
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {

        // Locks only against the other synchronized blocks here; the unsynchronized methods do not
        // take this lock.
        synchronized (activityStack) {
            int size = activityStack.size();
            for (int i = 0; i < size; i++) {
                if (null != activityStack.get(i)) {
                    currentRef = activityStack.get(i);
                    if (currentRef.get() != null) {
                        currentRef.get().finish();
                    }
                }
            }
            // Clearing also drops entries whose activities were collected.
            activityStack.clear();
        }
    }

    /**
     * 结束除指定类名外的所有Activity，并清空堆栈
     */
    public void finishAllActivity(String clsName) {

        synchronized (activityStack) {

            int size = activityStack.size();
            for (int i = 0; i < size; i++) {
                if (null != activityStack.get(i)) {
                    currentRef = activityStack.get(i);
                    if (currentRef.get() != null) {
                        // The excepted activity keeps running, but the clear below stops the stack
                        // from tracking it.
                        if (!clsName.equals(currentRef.get().getClass().getSimpleName())) {
                            currentRef.get().finish();
                        }
                    }
                }
            }
            activityStack.clear();
        }

    }

    /**
     * 结束除指定类外的所有Activity
     */
    public static void finishOneActivity(Class<?> cls) {
        synchronized (activityStack) {

            // 遍历副本，finishActivity会从堆栈中移除元素
            for (WeakReference<Activity> ref : new ArrayList<>(activityStack)) {
                if (ref.get() == null ||
                        !ref.get().getClass().getSimpleName().equals(cls.getSimpleName())) {
                    // For a collected entry this passes null, which does nothing, so that entry
                    // stays in the stack.
                    finishActivity(ref.get());
                }
            }
        }
    }

    /**
     * 释放所有Activity后，释放相应的资源
     */
    public void destoryStatck() {
        if (activityStack != null) {
            activityStack.clear();
            activityStack = null;
        }
        currentRef = null;
        // With instance null, the next getAppManager call builds a fresh instance and stack.
        instance = null;
    }

    /**
     * 获取当前Activity栈中元素个数
     */
    public int getCurrentStackSize() {
        // -1 tells a destroyed stack apart from an empty one, which returns 0.
        return activityStack != null ? activityStack.size() : -1;
    }

    /**
     * 遍历所有存在的Activity中查找指定的类，是否存在
     */
    public boolean isExists(Activity activity) {
        boolean isExist = false;
        // Full class names are compared here, so unlike the finish methods, classes from different
        // packages never match.
        ComponentName componentName = activity.getComponentName();
        //获取该Activity的类的名字
        String cls = componentName.getClassName();

        if (activityStack.size() > 0) {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> currentRef = iterator.next();
                if (currentRef.get() != null) {
                    if (currentRef.get().getComponentName().getClassName().equals(cls)) {
                        //this class exists
                        isExist = true;
                        break;
                    }
                }
            }
        }


        return isExist;
    }

    public boolean isExists(Class cls) {
        //获取该Activity的类的名字
        boolean isExist = false;
        String clsName = cls.getSimpleName();
        if (activityStack.size() > 0) {

            for (WeakReference<Activity> ref : activityStack) {
                if (ref.get() != null) {
                    String refname = ref.get().getComponentName().getClassName();
                    // For "com.x.MainActivity", the text after the last dot is "MainActivity"; a
                    // name with no dot gives -1, so the whole name is compared.
                    int index = refname.lastIndexOf(".");
                    if (refname.substring(index + 1).equals(clsName)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

}
