/*
 * Binds a list of PhotoRecord entries to rows inflated from one layout. Each row shows a decoded
 * Base64 image, its size in kilobytes and a delete button. onBindViewHolder decodes the record's
 * image string. Only when decoding finishes without an exception does it wire the image and button
 * clicks to private handlers. Those handlers pass the position, the record and, for image clicks,
 * the bitmap shown on the ImageView to the ImageActionListener set through setListener. That
 * listener has to be set before a bound row is tapped, because both handlers dereference it with
 * !!.
 */
package com.synerel.spnetwork

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.PhotoRecord
import java.util.ArrayList

/**
 * The list is held by reference, and the adapter only reads it, so whoever owns it is the one that
 * adds or removes entries.
 */
class ImageAdapter(private val dataSet: ArrayList<PhotoRecord>) :
    RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
    /**
     * Null until setListener is called; both click handlers use it with !!.
     */
    private var listener: ImageActionListener? = null

    /**
     * Finds the three child views once per inflated row, so rebinding a recycled row reuses them
     * without new lookups.
     */
    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.resim)
        val deleteButton: Button = itemView.findViewById<Button>(R.id.resimSil)
        val sizeText: TextView = itemView.findViewById<TextView>(R.id.resimBoyut)
    }

    /**
     * Callback pair for row actions; position is the adapter position captured when the row was
     * bound, not looked up at click time.
     */
    interface ImageActionListener {
        fun onItemClick(position: Int, photoRecord: PhotoRecord?, bitmap: Bitmap?)
        fun onItemDelete(position: Int, photoRecord: PhotoRecord?, bitmap: Bitmap?)
    }

    private fun onImageClick(
        imageView: ImageView,
        position: Int,
        photoRecord: PhotoRecord,
        view: View?
    ) {
        // The cast holds because onBindViewHolder fills the view through setImageBitmap, so the
        // listener receives the bitmap already on screen rather than a second decode of the
        // record.
        val drawable = imageView.getDrawable() as BitmapDrawable
        val photo = drawable.getBitmap()
        listener!!.onItemClick(position, photoRecord, photo)
    }

    private fun onDeleteClick(position: Int, photoRecord: PhotoRecord, view: View?) {
        // Delete never passes a bitmap; receivers get only the position and the record.
        listener!!.onItemDelete(position, photoRecord, null)
    }

    override fun getItemCount(): Int {
        var _count = 0;
        try {
            // Reports the current size of the list, so an empty list binds no rows.
            _count= dataSet.size
            return _count;
        }catch (e:java.lang.Exception){
        }

        return _count;
    }

    override fun getItemViewType(position: Int): Int {
        // Records whose id is 1 get view type 1 and every other id gets -1; onBindViewHolder
        // applies the same id test to decide whether to show an image.
        var recordType: Int = dataSet[position].id

        return if (recordType == 1) {
            1
        } else {
            -1
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Taken from the holder rather than the parameter and captured by the click lambdas below,
        // so a click reports the position the row had when it was bound.
        val actualPosition = holder.bindingAdapterPosition
        // Get element from your dataset at this position and replace the
        // contents of the view with that element

        val record = dataSet[actualPosition]
        val recordType = record.id

        var sizeText = "Boyut\n";

        // A recycled holder still shows the record it was last bound to, so it is cleared first.
        holder.imageView.setImageDrawable(null)
        holder.sizeText.text = ""
        holder.imageView.setOnClickListener(null)
        holder.deleteButton.setOnClickListener(null)

        // Rows whose record id is not 1 are left in the cleared state, with no image, text or
        // listeners.
        if (recordType == 1) {
            var updated = false
            try {
                val b = record.base64Image.toByteArray(Charsets.UTF_8)

                // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which
                // the catch below absorbs.
                val imageAsBytes = Base64.decode(b, 0)
                holder.imageView.setImageBitmap(
                    BitmapFactory.decodeByteArray(
                        imageAsBytes,
                        0,
                        imageAsBytes.size
                    )
                )
                // Integer division by 1000, so 2,499 decoded bytes shows as "Boyut\n2 KB" and
                // anything under 1,000 bytes shows as 0 KB; the count is of decoded bytes, not the
                // Base64 text.
                val kb = imageAsBytes.size / 1000
                // Calculate file size
                sizeText += kb
                sizeText += " KB"

                updated = true
            } catch (_exp: Exception) {

            }

            // If decoding threw, the row stays cleared: no image, size text or listeners.
            if (updated) {
                val imageView = holder.imageView
                holder.sizeText.text=sizeText
                imageView.setOnClickListener(
                    View.OnClickListener { view ->
                        this.onImageClick(
                            imageView,
                            actualPosition,
                            record,
                            view
                        )
                    })


                holder.deleteButton.setOnClickListener(View.OnClickListener { view ->
                    this@ImageAdapter.onDeleteClick(
                        actualPosition,
                        record,
                        view
                    )
                })
            }


        }
    }

    /**
     * Every view type inflates the same layout; attachToRoot is false because RecyclerView adds
     * the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {

        // Create a new view, which defines the UI of the list item
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sirkettekifotolar, parent, false)

        return ImageViewHolder(view)
    }

    /**
     * Passing null detaches the current listener.
     */
    fun setListener(listener: ImageActionListener?) {
        this.listener = listener
    }
}
