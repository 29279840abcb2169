/*
 * Implements every Observer callback with an empty body, so a subclass overrides only the events
 * it needs; anything not overridden, errors included, is dropped.
 */
package gr.prilerio.mega.isokratis.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DefaultObserverAdapter<T> implements Observer<T>
{
    @Override
    public void onSubscribe(Disposable d)
    {
    }

    @Override
    public void onNext(T t)
    {
    }

    @Override
    public void onError(Throwable e)
    {
    }

    @Override
    public void onComplete()
    {
    }
}
