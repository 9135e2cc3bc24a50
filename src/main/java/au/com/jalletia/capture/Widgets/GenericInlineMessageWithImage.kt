/*
 * Inflates a layout with an image, a title and a message into this widget and fills it from values
 * gathered by a chained Builder. A caller calls setValues(), chains the setters, then calls
 * build() on the builder, which calls back into the widget's build(). The widget's build() reads
 * the builder's fields, so setValues() must come first.
 */
package au.com.jalletia.capture.Widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import au.com.jalletia.capture.R
import com.squareup.picasso.Picasso

class GenericInlineMessageWithImage : WidgetBase {

    lateinit var view: View
    lateinit var builder: Builder

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context,attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int): super(context,attrs,defStyleAttr) {
        init()
    }

    fun init(){
        val inflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this widget as the root and attached, inflate returns the root, so view is this
        // widget itself.
        view = inflater.inflate(R.layout.generic_inline_message_with_image, this)
    }

    /**
     * Each call replaces the builder, so values set through an earlier builder are lost.
     */
    fun setValues() : Builder {
       this.builder = Builder(this)
       return builder
    }

    /**
     * Throws if setValues() was never called, or if setTitle or setMessage were skipped, because
     * those fields are lateinit.
     */
    fun build(){

        // Zero is the default from the builder and means no image.
        if(builder._imgResource != 0){
            // Shown again in case an earlier build without an image hid it.
            view.findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            Picasso.with(context).load(builder._imgResource).into(view.findViewById<ImageView>(R.id.imageView))
        }else {
            val img: ImageView = view.findViewById(R.id.imageView)
            img.visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.title).text = builder._title
        view.findViewById<TextView>(R.id.message).text = builder._message
    }

    class Builder(genericInlineMessageWithImage: GenericInlineMessageWithImage){

        lateinit var _title : String
        lateinit var _message : String
        /**
         * Stays 0 unless setImage is called, which makes build() hide the image view.
         */
        var _imgResource : Int = 0

        var _genericInlineMessageWithImage = genericInlineMessageWithImage

        fun setTitle(title: String) : Builder {
            _title = title
            return this
        }

        fun setMessage(message: String): Builder {
            _message = message
            return this
        }

        fun setImage(resourceId:Int):Builder {
            _imgResource = resourceId
            return this
        }

        fun build(){
            _genericInlineMessageWithImage.build()
        }
    }

    override fun appendAttributes(context: Context?, attributeSet: AttributeSet?) {
        // there are no custom attributes
    }
}
