// Stand-in for the RxLife library's entry point: toMain(owner) converts an Observable into an ObservableLife bound
// to that LifecycleOwner (results on the main thread, dropped once the owner is destroyed).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
