/*
 * Renders every page of a local PDF, named by the FILE_NAME intent extra, into bitmaps scaled to
 * the screen width and shows them as a vertical list. onResume reads the file into the bitmaps
 * array through readPdf, then installs a new PdfViewAdapter over that array. Each view holder
 * shows one page in an ImageView. A missing file leaves the array unchanged, so on a first visit
 * the list shows no pages.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EfaxImageActivity extends Activity {

    String fileName;
    BitmapDrawable bitmapDrawable;
    private static final String TAG = "Touch";
    /**
     * Replaced by each page that readPdf renders, so after a read it points at the last page's
     * bitmap.
     */
    Bitmap mBitmap = Bitmap.createBitmap(430, 798, Bitmap.Config.ARGB_8888);
    /**
     * Holds one bitmap per page, indexed by page number, and stays null until readPdf succeeds
     * once.
     */
    Bitmap []bitmaps;

    static final int NONE = 0;

    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    Matrix matrix = new Matrix();

    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private static final float MAX_ZOOM = 1f;
    private static final float MIN_ZOOM = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efax_fax_image);
    }

    /**
     * Rendering runs on every resume, so returning to the screen re-reads the file and replaces
     * the adapter. The intent must carry FILE_NAME, because the value goes straight into new File.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Canvas canvas = new Canvas();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pdfview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileName = getIntent().getStringExtra("FILE_NAME");
        if(!Constants.release)Log.d("On-the-go", "onActivityResult fileName: " + fileName);
        readPdf(fileName);
        recyclerView.setAdapter(new PdfViewAdapter(bitmaps));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void readPdf(String filePath) {
        if (!Constants.release) {
            Log.d("On-the-go", "filePath: " + filePath);
        }
        File file = new File(filePath);

        if (!file.exists()) {
            if (!Constants.release) {
                Log.d("On-the-go", "Trying to initEfaxAndPlay, but the request file not exist");
            }
            return;
        }
        try {
            ParcelFileDescriptor fileDescriptor = null;
            fileDescriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer;
            try {
                // If the renderer cannot be created it never owns the descriptor, so the
                // descriptor is closed here before rethrowing. Once the renderer exists,
                // renderer.close closes the descriptor as well.
                renderer = new PdfRenderer(fileDescriptor);
            } catch (IOException e) {
                fileDescriptor.close();
                throw e;
            }
            int pageCount = renderer.getPageCount();
            bitmaps = new Bitmap[pageCount];
            WindowManager display = getWindowManager();
            float width = display.getDefaultDisplay().getWidth();

            for (int i=0;i<pageCount;i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Keeps the page's aspect ratio at screen width, truncating the result. For a 612
                // x 792 page on a 1080-pixel-wide screen, 792 * 1080 / 612 = 1397.6, which becomes
                // 1397.
                int newHeight = (int) (page.getHeight() * width / page.getWidth());
                // An ARGB_8888 bitmap takes 4 bytes per pixel, about 6 MB for a 1080 x 1397 page,
                // and every page is kept in memory at once.
                mBitmap = Bitmap.createBitmap((int) width,newHeight, Bitmap.Config.ARGB_8888);
                // With no clip and no transform the whole page is scaled to fill the bitmap, and
                // the matching aspect ratio keeps it undistorted.
                page.render(mBitmap,null, /*transform */null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bitmaps[i] = mBitmap;
                // The page must be closed before the next openPage, because the renderer allows
                // only one open page at a time.
                page.close();
            }
            renderer.close();
        } catch(FileNotFoundException e) {
            // Errors are only printed, so bitmaps may stay null or keep an earlier array, and the
            // adapter shows whatever it holds.
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    class PdfViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;

        public PdfViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
        }

    }

    class PdfViewAdapter extends RecyclerView.Adapter<PdfViewHolder> {

        Bitmap []bitmaps;

        public PdfViewAdapter(Bitmap []bitmaps){
            this.bitmaps = bitmaps;
        }

        @Override
        public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row_item, parent, false);

            return new PdfViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PdfViewHolder holder, int position) {
            // The position indexes the page array directly, so item n shows page n.
            holder.imageView.setImageBitmap(bitmaps[position]);
        }

        @Override
        public int getItemCount() {
            // no pages when the file could not be read
            return bitmaps == null ? 0 : bitmaps.length;
        }
    }

}
