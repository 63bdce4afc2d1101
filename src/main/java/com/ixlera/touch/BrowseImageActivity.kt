/*
 * Full-screen image browser that shows BrowseConfig's images in a swipeable pager, keeps a page
 * counter and a save button in step with the selected page, and closes on an image tap or the
 * close icon. Saving applies only to entries whose text starts with "http". It loads the current
 * image as a Bitmap through Glide and writes it as a JPEG into an app cache folder. The flags and
 * start index are copied from BrowseConfig when the activity object is built, so later changes to
 * them do not reach an open browser.
 */
package com.ixlera.touch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream

/**
 * @Description: 图片查看器
 */
class BrowseImageActivity : AppCompatActivity() {
    /**
     * This is the same list object that BrowseConfig holds, while the flags below are copies.
     */
    private var images = BrowseConfig.getImages()
    private var showIndex = BrowseConfig.isShowIndex()
    private var allowSave = BrowseConfig.isAllowSave()
    private var showClose = BrowseConfig.isShowClose()
    private var startIndex = BrowseConfig.getStartIndex()
    /**
     * The long-press save dialog is created on first use and then reused, and onDestroy dismisses
     * it.
     */
    private var overlay: TouchSaveDialog? = null

    /**
     * When the image list is empty, setupViews returns before assigning this, so it must not be
     * read in that case.
     */
    private lateinit var imageVpAdapter: ImagePagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ixlera_activity_image_zoom)
        initData()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        overlay?.dismissDialog()
    }

    private fun initData() {}
    private fun setupViews() {
        // With no images nothing is wired up: the pager, counter, save and close views keep their
        // layout defaults and get no listeners.
        if (images.isEmpty()) return
        imageVpAdapter = ImagePagerAdapter(this, images)
        imageVpAdapter.setOnLongClickListener(object : ImagePagerAdapter.ImageLongClickListener {
            override fun onImageLongClick(position: Int) {
                // Long-press offers saving only when saving is allowed and the entry's text starts
                // with "http", which is the same test updateSaveButton uses.
                if (allowSave && images[position].toString().startsWith("http")) {
                    if (overlay == null) {
                        overlay = TouchSaveDialog(this@BrowseImageActivity)
                    }
                    overlay?.show()
                    // The listener is set again on each long-press, and its click saves the
                    // pager's current item as read at click time.
                    overlay?.setSaveListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            saveCurrentImage()
                            overlay?.dismissDialog()
                        }
                    })
                }
            }
        })
        val viewPager = findViewById<TouchViewPager>(R.id.vp_image)
        viewPager.setAdapter(imageVpAdapter)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (showIndex) {
                    val tvIndex = findViewById<TextView>(R.id.tv_image_index)
                    // The counter is 1-based, so selecting position 2 of 5 images shows "3/5".
                    tvIndex.text = (position + 1).toString() + "/" + images.size
                }
                updateSaveButton(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // An out-of-range start index falls back to 0. For example, startIndex 7 with 3 images
        // leaves the pager on its first page, and the counter below shows "1/3". The counter and
        // save button are set directly here for the start page.
        if (startIndex < images.size) {
            viewPager.setCurrentItem(startIndex)
        } else {
            startIndex = 0
        }
        updateSaveButton(startIndex)
        if (showIndex) {
            val tvIndex = findViewById<TextView>(R.id.tv_image_index)
            tvIndex.visibility = View.VISIBLE
            tvIndex.text = (startIndex + 1).toString() + "/" + images.size
        } else {
            findViewById<TextView>(R.id.tv_image_index).visibility = View.GONE
        }
        // The bottom save button saves the page shown at click time, and it is visible only when
        // updateSaveButton allows it.
        val tvSave = findViewById<TextView>(R.id.tv_image_save)
        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                saveCurrentImage()
            }
        })
        if (showClose) {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        }
        // finish() here sets no result, so the caller gets RESULT_CANCELED, unlike a tap on an
        // image, which returns the tapped position.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Uses the pager's current item rather than a long-pressed position, and it does nothing for
     * entries that do not start with "http".
     */
    private fun saveCurrentImage() {
        val viewPager = findViewById<TouchViewPager>(R.id.vp_image)
        val item = viewPager.currentItem
        var imagePath = images[item].toString()
        if (imagePath.startsWith("http")) {
            downloadImage(imagePath)
        }
    }

    /**
     * Glide loads the URL asynchronously, so saveBitmap runs in onResourceReady after this method
     * has returned.
     */
    private fun downloadImage(imagePath: String) {
        val requestBuilder = Glide.with(this).asBitmap()
        requestBuilder.load(imagePath)
        requestBuilder.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                saveBitmap(bitmap)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * Prefers the external cache directory when external storage is mounted, and otherwise the
     * internal cache directory if it exists. Returns null when neither is available.
     */
    fun getCachePath(context: Context): String? {
        var cachePath: String? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalCacheDir = context.externalCacheDir
            cachePath = externalCacheDir?.path
        }
        if (cachePath == null) {
            if (context.cacheDir != null && context.cacheDir.exists()) {
                cachePath = context.cacheDir.path
            }
        }
        return cachePath
    }

    fun saveBitmap(bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        // The target file is <cache>/ddimage/<current time in ms>.jpg, and the folder is created
        // if it is missing.
        val saveImagePath = getCachePath(this) + File.separator + "ddimage"
        val saveImageName = System.currentTimeMillis().toString() + ".jpg"
        val saveImage = File(saveImagePath)
        if (!saveImage.exists()) {
            saveImage.mkdirs()
        }
        val file = File(saveImagePath, saveImageName)
        var saved = false
        try {
            fos = FileOutputStream(file)
            // Compresses as JPEG at quality 90. saved stays false if the stream cannot be opened
            // or compression fails, and the file is then deleted below.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fos != null) fos.close()
        }
        // On failure a failure toast is shown. Success is reported only after checking that the
        // file exists, with its full path in the message.
        if (!saved) {
            file.delete()
            Toast.makeText(this, R.string.ixlera_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        if (File(saveImagePath + File.separator + saveImageName).exists()) {
            Toast.makeText(
                this,
                getString(
                    R.string.ixlera_has_saved,
                    saveImagePath + File.separator + saveImageName
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Hides the save button for out-of-range positions, for entries that are not "http" URLs, and
     * when saving is disallowed.
     */
    fun updateSaveButton(position: Int) {
        if (images.isEmpty() || images.size <= position) {
            findViewById<TextView>(R.id.tv_image_save).visibility = View.GONE
            return
        }
        if (allowSave && images[position].toString().startsWith("http")) {
            findViewById<TextView>(R.id.tv_image_save).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_image_save).visibility = View.GONE
        }
    }

    companion object {
        /**
         * Opens the browser for a result with request code 2001, and a tap on an image returns its
         * index under "browse_select_image_key".
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BrowseImageActivity::class.java)
            activity.startActivityForResult(intent, 2001)
        }
    }
}
