// Stand-in for the RxLife library's entry point: c(owner) converts an Observable into an f_2 bound
// to that LifecycleOwner (results on the main thread, dropped once the owner is destroyed).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class h_2 {

    private h_2() {
    }

    public static <T> ObservableConverter<T, f_2<T>> c(LifecycleOwner owner) {
        return upstream -> new f_2<>(upstream, owner);
    }
}
