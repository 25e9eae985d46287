/*
 * Runs IabHelper billing requests one at a time. Each public request wraps its helper call in a
 * Runnable and adds it to m_queue. Only the head of the queue runs, and it stays at the head while
 * in flight. When the helper calls back, the matching private handler first passes the result to
 * the caller's listener, then calls onRequestFinished, which removes the head and starts the next
 * request. Setup is queued like any other request, so requests added after startSetup wait for its
 * callback. isSetupDone, dispose and handleActivityResult bypass the queue.
 */
package com.brilavan.framework.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilavan.framework.Logger;
import com.brilavan.framework.iap.IabHelper.OnConsumeFinishedListener;
import com.brilavan.framework.iap.IabHelper.OnIabPurchaseFinishedListener;
import com.brilavan.framework.iap.IabHelper.OnIabSetupFinishedListener;
import com.brilavan.framework.iap.IabHelper.QueryInventoryFinishedListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/*
  Class implements sequentially calls 
*/
public class IabHelperWrapper
{
    /**
     * Calls made on this field directly are not ordered by the queue.
     */
    public IabHelper m_helper = null;

    /**
     * The head is the running request. It is removed only when its callback arrives, which lets a
     * size check tell whether anything is running.
     */
    private Queue<Runnable> m_queue = new LinkedList<Runnable>();

    public IabHelperWrapper(Context context)
    {
        m_helper = new IabHelper(context);
        // Debug logging is turned on for every instance.
        m_helper.enableDebugLogging(true);
    }

    public boolean isSetupDone()
    {
        return m_helper.isSetupDone();
    }

    public void dispose()
    {
        m_helper.dispose();
    }

    /**
     * This call bypasses the queue. That matters because a queued purchase flow at the head of the
     * queue may be waiting on this very result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return m_helper.handleActivityResult(requestCode, resultCode, data);
    }

    private void processQueue()
    {
        // peek rather than poll keeps the running request at the head, so onRequestAdd sees the
        // queue as busy.
        Runnable next = m_queue.peek();
        if (next != null)
        {
            next.run();
        }
    }

    /**
     * A size of 1 right after offer means the new request is the only one, so nothing else is
     * running. For example, if a query is in flight and a consume is added, the size becomes 2,
     * and the consume waits for onRequestFinished.
     */
    private void onRequestAdd()
    {
        if (m_queue.size() == 1)
        {
            processQueue();
        }
    }

    private void onRequestFinished()
    {
        Logger.info("[BillingHelper] onRequestFinished");
        // This removes the request that just finished. If the queue is now empty, processQueue
        // does nothing. If the helper calls back from inside run, the next request starts nested
        // on the same call stack.
        m_queue.poll();
        processQueue();
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        Logger.info("[BillingHelper] startSetup(listener)");
        m_queue.offer(new Runnable()
        {
            public void run()
            {
                m_helper.startSetup(new OnIabSetupFinishedListener()
                {
                    public void onIabSetupFinished(IabResult result)
                    {
                        onStartSetup(listener, result);
                    }
                });
            }
        });

        onRequestAdd();
    }

    /**
     * The listener runs before the head is removed. A request queued from inside the listener
     * therefore sees a size of at least 2 and waits, then runs from onRequestFinished.
     */
    private void onStartSetup(
            OnIabSetupFinishedListener listener,
            IabResult result)
    {
        Logger.info("[BillingHelper]  onStartSetup");
        listener.onIabSetupFinished(result);
        onRequestFinished();
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        Logger.info("[BillingHelper] queryInventoryAsync(listener)");
        m_queue.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    m_helper.queryInventoryAsync(new QueryInventoryFinishedListener()
                    {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv)
                        {
                            onQueryInventoryAsync(listener, result, inv);
                        }
                    });
                }
                catch (Exception ex)
                {
                    // A call that throws never invokes the callback, so the listener is told of the
                    // failure here, which also removes the request to keep the queue moving.
                    Logger.info("[BillingHelper] queryInventoryAsync exception: " + ex.getMessage());
                    onQueryInventoryAsync(listener, new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, ex.toString()), null);
                }
            }
        });
        onRequestAdd();
    }

    /**
     * Same queuing as the other overload, but passes querySkuDetails and moreSkus through to the
     * helper.
     */
    public void queryInventoryAsync(final boolean querySkuDetails,
                                    final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        Logger.info("[BillingHelper] queryInventoryAsync(bool, list, listener)");
        m_queue.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    m_helper.queryInventoryAsync(querySkuDetails,
                            moreSkus,
                            new QueryInventoryFinishedListener()
                            {
                                public void onQueryInventoryFinished(IabResult result, Inventory inv)
                                {
                                    onQueryInventoryAsync(listener, result, inv);
                                }
                            });
                }
                catch (Exception ex)
                {
                    Logger.info("[BillingHelper] queryInventoryAsync exception: " + ex.getMessage());
                    // On failure the listener gets an error result and a null Inventory, and the
                    // queue moves on.
                    onQueryInventoryAsync(listener, new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, ex.toString()), null);
                }
            }
        });
        onRequestAdd();
    }

    private void onQueryInventoryAsync(
            QueryInventoryFinishedListener listener,
            IabResult result,
            Inventory inv)
    {
        Logger.info("[BillingHelper]  onQueryInventoryAsync");
        listener.onQueryInventoryFinished(result, inv);
        onRequestFinished();
    }

    public void launchPurchaseFlow(
            final Activity act,
            final String sku,
            final int requestCode,
            final OnIabPurchaseFinishedListener listener,
            final String extraData)
    {
        Logger.info("[BillingHelper] launchPurchaseFlow(activity, string, int, listener, string)");
        m_queue.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    // extraData is passed through to the helper unchanged along with the wrapped
                    // listener.
                    m_helper.launchPurchaseFlow(act,
                            sku,
                            requestCode,
                            new OnIabPurchaseFinishedListener()
                            {
                                public void onIabPurchaseFinished(IabResult result, Purchase info)
                                {
                                    onLaunchPurchaseFlow(listener, result, info);
                                }
                            },
                            extraData);
                }
                catch (Exception ex)
                {
                    Logger.info("[BillingHelper] launchPurchaseFlow exception: " + ex.getMessage());
                    // On failure the listener gets a null Purchase, and the request is removed so
                    // later requests can run.
                    onLaunchPurchaseFlow(listener, new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, ex.toString()), null);
                }
            }
        });
        onRequestAdd();
    }

    private void onLaunchPurchaseFlow(
            OnIabPurchaseFinishedListener listener,
            IabResult result,
            Purchase info)
    {
        Logger.info("[BillingHelper]  onLaunchPurchaseFlow");
        listener.onIabPurchaseFinished(result, info);
        onRequestFinished();
    }

    public void consumeAsync(
            final Purchase purchase,
            final OnConsumeFinishedListener listener)
    {
        Logger.info("[BillingHelper] launchPurchaseFlow(purchase, listener)");
        m_queue.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    m_helper.consumeAsync(purchase, new OnConsumeFinishedListener()
                    {
                        public void onConsumeFinished(Purchase purchase, IabResult result)
                        {
                            onConsumeAsync(listener, purchase, result);
                        }
                    });
                }
                catch (Exception ex)
                {
                    Logger.info("[BillingHelper] consumeAsync exception: " + ex.getMessage());
                    // On failure the listener gets back the same purchase it asked to consume,
                    // together with the error result.
                    onConsumeAsync(listener, purchase, new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, ex.toString()));
                }
            }
        });
        onRequestAdd();
    }

    /**
     * Delivers the consume result first and then advances the queue, in the same order as the
     * other handlers.
     */
    private void onConsumeAsync(
            OnConsumeFinishedListener listener,
            Purchase purchase,
            IabResult result)
    {
        listener.onConsumeFinished(purchase, result);
        onRequestFinished();
    }
}
