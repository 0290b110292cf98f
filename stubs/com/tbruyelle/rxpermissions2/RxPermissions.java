// Stand-in for RxPermissions 0.10 (com.github.tbruyelle:rxpermissions). request() answers true at once when the
// Android permission state already grants every permission; otherwise a headless fragment asks the system and
// answers whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            Context context = activity != null ? activity : fragment.requireContext();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Every permission passed in is asked again, even those already granted, while
                    // RxPermissions asks the system only for the ones not yet granted.
                    return asker().ask(permissions);
                }
            }
            return Observable.just(true);
        });
    }

    private AskFragment asker() {
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        AskFragment asker = (AskFragment) manager.findFragmentByTag(TAG);
        if (asker == null) {
            asker = new AskFragment();
            manager.beginTransaction().add(asker, TAG).commitNow();
        }
        return asker;
    }

    /** Headless fragment that receives the system's answer. */
    public static class AskFragment extends Fragment {
        private PublishSubject<Boolean> answer;

        Observable<Boolean> ask(String[] permissions) {
            // Each call makes a fresh subject, so an earlier request still waiting never answers,
            // while RxPermissions keeps one subject per permission and shares it with a repeat
            // request.
            answer = PublishSubject.create();
            requestPermissions(permissions, 42);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (answer == null) return;
            boolean all = grantResults.length > 0;
            for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
            PublishSubject<Boolean> done = answer;
            answer = null;
            done.onNext(all);
            done.onComplete();
        }
    }
}
