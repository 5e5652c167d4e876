/*
 * Lets the user pick a local file for upload. A background thread queries MediaStore for images
 * and for word, spreadsheet, slide and PDF documents, fills five lists, then posts message 1 to
 * the main-thread handler. The handler builds one FolderDataFragment tab per list and dismisses
 * the loading dialog shown in onCreate. When a fragment reports a choice through onFileSelected,
 * the activity returns the file's name, path and size as its result and finishes.
 */
package com.brinetix.tvmirrorclient.httpfiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import util.FileInfoFactory;

import com.brinetix.tvmirrorclient.TvMirrorResourceIds;
import com.brinetix.tvmirrorclient.TvRemoteActivity;
import com.brinetix.tvmirrorclient.httpfiles.adapter.PublicTabViewPagerAdapter;
import com.brinetix.tvmirrorclient.httpfiles.fragment.FolderDataFragment;
import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreActivity extends AppCompatActivity implements FolderDataFragment.FileSelectListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public ProgressDialog progressDialog;

    public List<String> tabTitles = new ArrayList<>();

    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Filled by the loader thread and handed to the fragments by setupTabs once message 1 arrives.
     */
    public ArrayList<FileInfo> imageFiles = new ArrayList<>();
    public ArrayList<FileInfo> docFiles = new ArrayList<>();
    public ArrayList<FileInfo> sheetFiles = new ArrayList<>();
    public ArrayList<FileInfo> slideFiles = new ArrayList<>();
    public ArrayList<FileInfo> pdfFiles = new ArrayList<>();

    /**
     * Message 1 is posted by the loader thread when scanning ends, so the tabs are built on the
     * main thread, unless the activity is destroyed by then.
     */
    public Handler handler = new Handler() {
        // The handler is created along with the activity on the main thread, so handleMessage runs
        // there and can touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !isDestroyed()) {
                setupTabs();
            }
        }
    };

    @Override
    public void onFileSelected(String name, String path, long size) {
        finishWithResult(name, path, size);
    }

    /**
     * type picks both the LIKE filter and the target list: 1 word, 2 spreadsheet, 3 slides, 4 PDF.
     * The two switches must stay in step, so a new type needs a case in each.
     */
    public void loadFilesByType(int type) {
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA,
        };

        String selection = "";
        switch (type) {
            case 1: {
                // '%.doc' matches only paths ending in .doc, so .docx needs its own pattern;
                // SQLite LIKE ignores ASCII case, so .DOC matches as well.
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')";
                break;
            }
            case 2: {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx')";
                break;
            }
            case 3: {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')";
                break;
            }
            case 4: {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')";
                break;
            }
        }

        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null, null);
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataIndex);
            FileInfo info = FileInfoFactory.fromFile(new File(path));

            // Worked bounds: a 5120-byte file is skipped and a 5121-byte file is kept. The upper
            // limit is inclusive, so a file exactly MAX_UPLOAD_SIZE long is kept.
            long size = info.size;
            // 5k到40M之间
            if (size > 5120L && size <= TvRemoteActivity.MAX_UPLOAD_SIZE) {
                switch (type) {
                    case 1: {
                        docFiles.add(info);
                        break;
                    }
                    case 2: {
                        sheetFiles.add(info);
                        break;
                    }
                    case 3: {
                        slideFiles.add(info);
                        break;
                    }
                    case 4: {
                        pdfFiles.add(info);
                        break;
                    }
                }
            }
        }

        cursor.close();
    }

    public void loadImages() {
        // 扫描图片
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        // Sorted by DATE_MODIFIED descending, so the newest image comes first in imageFiles.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc");

        while (cursor.moveToNext()) {

            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Images are added without the size bounds that documents get.
            FileInfo info = FileInfoFactory.fromFile(new File(path));

            imageFiles.add(info);
        }

        cursor.close();
    }

    /**
     * setResult with RESULT_OK delivers this intent to the activity that started this one for a
     * result; Type is always webuploadfile.
     */
    public final void finishWithResult(String name, String path, long size) {
        Intent intent = new Intent();
        intent.putExtra("Type", "webuploadfile");
        intent.putExtra("FileName", name);
        intent.putExtra("FilePath", path);
        intent.putExtra("FileSize", size);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the thread started in onCreate. The five scans run one after another, and message 1
     * is sent only after all of them return, so setupTabs sees complete lists.
     */
    public void loadAllFiles() {
        loadImages();
        loadFilesByType(1);
        loadFilesByType(2);
        loadFilesByType(3);
        loadFilesByType(4);

        handler.sendEmptyMessage(1);
    }

    public final void setupTabs() {
        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        // Titles are added in the same order as the fragments below, because the adapter receives
        // the two lists side by side.
        tabTitles.add("image");
        tabTitles.add("word");
        tabTitles.add("xls");
        tabTitles.add("ppt");
        tabTitles.add("pdf");

        FolderDataFragment imageFragment = new FolderDataFragment();
        Bundle data = new Bundle();
        // Passing the list through a Bundle requires FileInfo to be Parcelable; is_image is true
        // only for this first tab.
        data.putParcelableArrayList("file_data", imageFiles);
        data.putBoolean("is_image", true);
        imageFragment.setArguments(data);
        // Each fragment reports its choice straight to this activity, which leads to
        // onFileSelected and the result.
        imageFragment.fileSelectListener = this;
        fragments.add(imageFragment);

        FolderDataFragment docFragment = new FolderDataFragment();
        data = new Bundle();
        data.putParcelableArrayList("file_data", docFiles);
        data.putBoolean("is_image", false);
        docFragment.setArguments(data);
        docFragment.fileSelectListener = this;
        fragments.add(docFragment);

        FolderDataFragment sheetFragment = new FolderDataFragment();
        data = new Bundle();
        data.putParcelableArrayList("file_data", sheetFiles);
        data.putBoolean("is_image", false);
        sheetFragment.setArguments(data);
        sheetFragment.fileSelectListener = this;
        fragments.add(sheetFragment);

        FolderDataFragment slideFragment = new FolderDataFragment();
        data = new Bundle();
        data.putParcelableArrayList("file_data", slideFiles);
        data.putBoolean("is_image", false);
        slideFragment.setArguments(data);
        slideFragment.fileSelectListener = this;
        fragments.add(slideFragment);

        FolderDataFragment pdfFragment = new FolderDataFragment();
        data = new Bundle();
        data.putParcelableArrayList("file_data", pdfFiles);
        data.putBoolean("is_image", false);
        pdfFragment.setArguments(data);
        pdfFragment.fileSelectListener = this;
        fragments.add(pdfFragment);

        FragmentManager fragmentManager = MediaStoreActivity.this.getSupportFragmentManager();
        PublicTabViewPagerAdapter tabViewPagerAdapter = new PublicTabViewPagerAdapter(fragmentManager, fragments, tabTitles);
        // setupWithViewPager builds the tabs from this adapter, so the adapter must be set first.
        viewPager.setAdapter(tabViewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The dialog shown in onCreate stays up until the tabs exist, and touches outside it do
        // not cancel it.
        progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TvMirrorResourceIds.LayoutResourceIds.tvc_activity_folder);

        tabLayout = (TabLayout) findViewById(TvMirrorResourceIds.ViewResourceIds.tl_file);
        viewPager = (ViewPager) findViewById(TvMirrorResourceIds.ViewResourceIds.vp_file);

        this.progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(getResources().getString(TvMirrorResourceIds.StringResourceIds.tvc_file_info_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The queries run off the main thread, and their results reach the UI only through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadAllFiles();
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending message keeps setupTabs from running after the activity is
        // destroyed. This does not stop a scan that is already running; the handler drops the
        // message it posts later.
        handler.removeMessages(1);
        // Dismissing here keeps the dialog from outliving the activity's window when the user
        // leaves during the scan.
        progressDialog.dismiss();
    }
}
