/*
 * Lets the user change their name and pick one of eight avatar images, then saves both through
 * dao.updateUser. getLayoutId and initViews override BaseActivity hooks: initViews fills the views
 * from contextData.user and sends every click to the single onClick. onClick handles the back
 * button, Save and the avatar taps, and keeps a single highlighted avatar in imAvatarSelected. The
 * result stays RESULT_CANCELED until onSuccess runs.
 */
package com.selmeno.sharefile.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.selmeno.sharefile.R
import com.selmeno.sharefile.views.SFImageView

class UserActivity : BaseActivity(),View.OnClickListener {
    lateinit var imBack: SFImageView
    lateinit var imAvatar: SFImageView
    lateinit var tvName: TextView
    lateinit var edtName: EditText
    lateinit var btnSave: Button
    lateinit var imAvatar1: SFImageView
    lateinit var imAvatar2: SFImageView
    lateinit var imAvatar3: SFImageView
    lateinit var imAvatar4: SFImageView
    lateinit var imAvatar5: SFImageView
    lateinit var imAvatar6: SFImageView
    lateinit var imAvatar7: SFImageView
    lateinit var imAvatar8: SFImageView
    /**
     * Null until the user taps an avatar, so Save is refused even when the user already has an
     * avatar stored.
     */
    var imAvatarSelected: SFImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the default result, so leaving by back or imBack reports a cancel.
        setResult(RESULT_CANCELED)
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_user
    }

    override fun initViews() {
        imBack = findViewById(R.id.imUserBack)
        imAvatar = findViewById(R.id.imUserAvatar)
        tvName = findViewById(R.id.tvUserName)
        edtName = findViewById(R.id.edtUserName)
        btnSave = findViewById(R.id.btnUserSave)
        imAvatar1 = findViewById(R.id.imUser1)
        imAvatar2 = findViewById(R.id.imUser2)
        imAvatar3 = findViewById(R.id.imUser3)
        imAvatar4 = findViewById(R.id.imUser4)
        imAvatar5 = findViewById(R.id.imUser5)
        imAvatar6 = findViewById(R.id.imUser6)
        imAvatar7 = findViewById(R.id.imUser7)
        imAvatar8 = findViewById(R.id.imUser8)
        // Each choice gets its own index, 0 to 7, along with the user's current img value.
        imAvatar1.setImageResourceID(0,contextData.user!!.img,this)
        imAvatar2.setImageResourceID(1,contextData.user!!.img,this)
        imAvatar3.setImageResourceID(2,contextData.user!!.img,this)
        imAvatar4.setImageResourceID(3,contextData.user!!.img,this)
        imAvatar5.setImageResourceID(4,contextData.user!!.img,this)
        imAvatar6.setImageResourceID(5,contextData.user!!.img,this)
        imAvatar7.setImageResourceID(6,contextData.user!!.img,this)
        imAvatar8.setImageResourceID(7,contextData.user!!.img,this)
        imBack.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        imAvatar1.setOnClickListener(this)
        imAvatar2.setOnClickListener(this)
        imAvatar3.setOnClickListener(this)
        imAvatar4.setOnClickListener(this)
        imAvatar5.setOnClickListener(this)
        imAvatar6.setOnClickListener(this)
        imAvatar7.setOnClickListener(this)
        imAvatar8.setOnClickListener(this)
        edtName.setText(contextData.user!!.name)
        tvName.text = contextData.user!!.name
        // The stored img is used as an index into avatarUser to get the large preview image. For
        // example, img 3 shows avatarUser[3].
        imAvatar.setImageResource(contextData.avatarUser[contextData.user!!.img])
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when {
            (id == imBack.id) -> {
                finish()
            }
            (id== btnSave.id) -> {
                val name = edtName.text.toString()
                // Both checks must pass. A name of only spaces still counts as not empty.
                if (name.isNotEmpty()&&imAvatarSelected!=null){
                    // These changes go straight into the shared user before updateUser. A failed
                    // check above leaves it untouched.
                    contextData.user!!.name = name
                    // Saves the chosen view's resourceIdImg in place of the previous img.
                    contextData.user!!.img = imAvatarSelected!!.resourceIdImg
                    dao.updateUser(contextData.user!!)
                }else{
                    showMessage(resources.getString(R.string.input_name_select_avatar))
                }
            }
            else -> {
                // any other click comes from one of the avatar choices
                val imAvatarCurrent = v as SFImageView
                // Tapping the avatar that is already highlighted does nothing. Otherwise the old
                // highlight is cleared before the new one is set, so at most one avatar is
                // highlighted.
                if (imAvatarCurrent!=imAvatarSelected){
                    imAvatarSelected?.setUserSelected(false)
                    imAvatarCurrent.setUserSelected(true)
                    imAvatarSelected = imAvatarCurrent
                }
            }
        }
    }

    /**
     * This is the only place RESULT_OK is set, and the activity closes right after.
     */
    override fun onSuccess() {
        super.onSuccess()
        setResult(RESULT_OK)
        finish()
    }
}
