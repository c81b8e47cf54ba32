// Stand-in for org.geometerplus.android.fbreader.FBReader, the reader activity of the reader
// engine the app is built on (not available). It shows the file's text a page at a time, reports
// each page shown through ReaderApp.updateRead, shows a first-use hint while the hint stage is 0,
// and highlights selected text through SelectionHighLightAction. Its views are built in code:
// page text android.R.id.text1, page number android.R.id.text2, previous / next / highlight
// buttons android.R.id.button1 / button2 / button3, first-use hint android.R.id.hint.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.geometerplus.ReaderApp;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FBReader extends Activity {

    public static final String EXTRA_DOWNLOAD_ID = "fbreader.downloadId";
    public static final String EXTRA_PATH = "fbreader.path";

    private static final int PAGE_SIZE = 500;

    private RelativeLayout myRoot;
    private TextView myPageView;
    private TextView myPageNumberView;
    private FBReaderApp myFBReaderApp;
    private SelectionHighLightAction myHighLightAction;
    private ZLIntegerOption myPositionOption;

    private long myDownloadId;
    private String myText;
    private int myPageCount;
    private int myPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDownloadId = getIntent().getLongExtra(EXTRA_DOWNLOAD_ID, -1);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        try {
            myText = readText(path);
        } catch (IOException e) {
            Log.e("FBReader", "cannot open " + path, e);
            finish();
            return;
        }
        // Here a page is a fixed slice of 500 characters of the file, unlike FBReader, whose pages
        // follow the screen layout. For example, 1201 characters give (1201 + 499) / 500 = 3
        // pages. An empty file gives 0, which Math.max raises to 1, so page 0 always exists.
        myPageCount = Math.max(1, (myText.length() + PAGE_SIZE - 1) / PAGE_SIZE);

        createViews();
        setContentView(myRoot);
        myFBReaderApp = new FBReaderApp(myPageView);
        myHighLightAction = new SelectionHighLightAction(this, myFBReaderApp, myRoot);

        myPositionOption = new ZLIntegerOption("Position", path, 0);
        showPage(Math.min(myPositionOption.getValue(), myPageCount - 1));

        ZLIntegerOption hintStage = ZLAndroidLibrary.Instance().ScreenHintStageOption;
        if (hintStage.getValue() == 0) {
            showHint();
            hintStage.setValue(1);
        }
    }

    /**
     * This reads the whole file as UTF-8 plain text, unlike FBReader, which parses book formats
     * such as EPUB and FB2.
     */
    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void createViews() {
        myRoot = new RelativeLayout(this);
        myRoot.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setId(View.generateViewId());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button previous = addButton(bar, android.R.id.button1, "上一页");
        myPageNumberView = new TextView(this);
        myPageNumberView.setId(android.R.id.text2);
        myPageNumberView.setGravity(android.view.Gravity.CENTER);
        bar.addView(myPageNumberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button highlight = addButton(bar, android.R.id.button3, "高亮");
        Button next = addButton(bar, android.R.id.button2, "下一页");
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        myRoot.addView(bar, barParams);

        myPageView = new TextView(this);
        myPageView.setId(android.R.id.text1);
        myPageView.setTextColor(Color.BLACK);
        myPageView.setPadding(24, 24, 24, 24);
        myPageView.setTextIsSelectable(true);
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pageParams.addRule(RelativeLayout.ABOVE, bar.getId());
        myRoot.addView(myPageView, pageParams);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPage > 0) {
                    showPage(myPage - 1);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPage < myPageCount - 1) {
                    showPage(myPage + 1);
                }
            }
        });
        highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myFBReaderApp.getTextView().getSelectedText().length() > 0) {
                    myHighLightAction.run();
                }
            }
        });
    }

    private Button addButton(LinearLayout bar, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        bar.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void showHint() {
        final TextView hint = new TextView(this);
        hint.setId(android.R.id.hint);
        hint.setText("长按文字可选中，点“高亮”标记；点“上一页”“下一页”翻页。\n轻点关闭提示");
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0xCC000000);
        hint.setGravity(android.view.Gravity.CENTER);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRoot.removeView(hint);
            }
        });
        myRoot.addView(hint, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows page (0-based), remembers it for the next opening of this file and reports
     * page + 1 of myPageCount as read.
     */
    private void showPage(int page) {
        myPage = page;
        int start = page * PAGE_SIZE;
        int end = Math.min(myText.length(), start + PAGE_SIZE);
        myPageView.setText(new SpannableString(myText.substring(start, end)), TextView.BufferType.SPANNABLE);
        myPageNumberView.setText((page + 1) + "/" + myPageCount);
        myPositionOption.setValue(page);
        ReaderApp.getInstance().updateRead(myDownloadId, myPageCount, page + 1);
    }
}
