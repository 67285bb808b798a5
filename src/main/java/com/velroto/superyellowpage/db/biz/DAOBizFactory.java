/*
 * Lazily builds and hands out one shared instance for each kind of data-access helper: groupon,
 * custom, memory image, recognize, telephone, tag, tag category, intercept and dianping. Callers
 * across the app get the same object back instead of a new one each time. Each create method uses
 * double-checked locking. An unlocked null check serves the fast path, and a second check under
 * the class lock ensures that threads racing on first use build only one instance. An instance is
 * built with the Context from the first call that creates it, and later calls ignore their
 * argument.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

public class DAOBizFactory {
    /**
     * These fields are volatile so that a thread taking the unlocked fast path sees a fully
     * constructed object once the reference is non-null. Without volatile, that read could observe
     * a partly built instance.
     */
    private static volatile GrouponDaoBiz grouponDaoBiz;
    private static volatile CustomDaoBiz customDaoBiz;
    private static volatile MemoryImageDaoBiz memoryImageDaoBiz;
    private static volatile RecognizeDaoBiz recognizeDaoBiz;
    private static volatile TelephoneDaoBiz telephoneDaoBiz;
    private static volatile TagDaoBiz markDaoBiz;
    private static volatile TagCatDaoBiz tagCatDaoBiz;
    private static volatile InterceptDaoBiz interceptDaoBiz;
    private static volatile DianPingDaoBiz dianPingDaoBiz;

    /**
     * The inner null check is needed because another thread may have created the instance between
     * the outer check and acquiring the lock.
     */
    public static GrouponDaoBiz createGrouponDaoBiz(Context context) {
        if (null == grouponDaoBiz) {
            // All create methods lock the same DAOBizFactory.class monitor. First-time creation is
            // therefore serialized across every kind, not just within one kind.
            synchronized (DAOBizFactory.class) {
                if (null == grouponDaoBiz) {
                    grouponDaoBiz = new GrouponDaoBizImpl(context);
                }
            }
        }
        return grouponDaoBiz;
    }
    public static MemoryImageDaoBiz createMemoryImageDaoBiz(Context context) {
        if (memoryImageDaoBiz == null) {
            synchronized (DAOBizFactory.class) {
                if (memoryImageDaoBiz == null) {
                    memoryImageDaoBiz = new MemoryImageDaoBizImpl(context);
                }
            }
        }
        return memoryImageDaoBiz;
    }

    public static CustomDaoBiz createCustomDaoBiz(Context context) {
        if (null == customDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == customDaoBiz) {
                    customDaoBiz = new CustomDaoBizImpl(context);
                }
            }
        }
        return customDaoBiz;
    }

    public static RecognizeDaoBiz createRecognizeDaoBiz(Context context) {
        if (null == recognizeDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == recognizeDaoBiz) {
                    recognizeDaoBiz = new RecognizeDaoBizImpl(context);
                }
            }
        }
        return recognizeDaoBiz;
    }

    public static TelephoneDaoBiz createTelephoneDaoBiz(Context context) {
        if (null == telephoneDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == telephoneDaoBiz) {
                    telephoneDaoBiz = new TelephoneDaoBizImpl(context);
                }
            }
        }
        return telephoneDaoBiz;
    }

    /**
     * Despite the Mark name, this returns a TagDaoBiz, held in markDaoBiz and kept apart from
     * tagCatDaoBiz.
     */
    public static TagDaoBiz createMarkDaoBiz(Context context) {
        if (null == markDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == markDaoBiz) {
                    markDaoBiz = new TagDaoBizImpl(context);
                }
            }
        }
        return markDaoBiz;
    }

    /**
     * Returns the shared TagCatDaoBiz, held in tagCatDaoBiz.
     */
    public static TagCatDaoBiz createTagCatDaoBiz(Context context) {
        if (null == tagCatDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == tagCatDaoBiz) {
                    tagCatDaoBiz = new TagCatDaoBizImpl(context);
                }
            }
        }
        return tagCatDaoBiz;
    }

    public static DianPingDaoBiz createDianPingDaoBiz(Context context) {
        if (null == dianPingDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == dianPingDaoBiz) {
                    dianPingDaoBiz = new DianPingDaoBizImpl(context);
                }
            }
        }
        return dianPingDaoBiz;
    }

    /**
     * Follows the same pattern: once interceptDaoBiz is set, the Context argument is ignored.
     */
    public static InterceptDaoBiz createInterceptDaoBiz(Context context) {
        if (null == interceptDaoBiz) {
            synchronized (DAOBizFactory.class) {
                if (null == interceptDaoBiz) {
                    interceptDaoBiz = new InterceptDaoBizImpl(context);
                }
            }
        }
        return interceptDaoBiz;
    }
}
