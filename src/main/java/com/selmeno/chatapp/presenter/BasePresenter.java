package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.presenter.base.FilesBasePresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class BasePresenter extends FilesBasePresenter {

	/**
	 * Lists the files off the main thread and delivers them on the main thread.
	 */
	public void loadFiles(String path) {
		view.showLoading();
		Observable.create((ObservableOnSubscribe<File[]>) e -> listFiles(path, e))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onFilesLoaded);
	}

	private static void listFiles(String path, ObservableEmitter<File[]> e) throws Exception {
		File fliesFolder = new File(path);

		// A missing folder shows as an empty one.
		if (!fliesFolder.exists()) {
			e.onNext(new File[0]);
			return;
		}

		// listFiles returns null for a path that is not a directory or cannot be read; that shows
		// as empty too.
		File[] files = fliesFolder.listFiles();

		e.onNext(files != null ? files : new File[0]);
	}

	private void onFilesLoaded(File[] files) throws Exception {
		// The view may have been detached before the background listing finished.
		if (null != view) {
			view.showFiles(files);
			view.hideLoading();
		}
	}

}
