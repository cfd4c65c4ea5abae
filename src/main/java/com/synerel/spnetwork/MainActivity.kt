/*
 * A search screen that opens by scheduling a repeating broadcast alarm to OrtakAlici, then checks
 * the stored "sozlesme" value and the login state before it wires the search form. search() builds
 * a GET URL from the stored key and service id plus a query string taken from the two spinners,
 * the text box, the date button, the checkbox and the district selection, and queues it on the
 * shared Volley queue. The reply goes to parseSummary, which labels the three count buttons,
 * refills the district spinner and updates the today banner through showTodayWaiting. searchQuery,
 * selectedProvince and selectedDistrict are written by search() and read by the three open*Results
 * methods, so those buttons carry the filters of the last search. Logout from the menu sends a
 * cikis request and clears the session only when the server answers.
 */
package com.synerel.spnetwork

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.helpers.ServerConfig
import app.helpers.ToastHelper

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

class MainActivity : AppCompatActivity() {

    /**
     * Read from stored strings in onCreate and placed unencoded in both the search URL and the
     * logout URL.
     */
    private var serviceId: String? = ""
    private var apiKey: String? = ""
    /**
     * These five fields are rewritten on every search() call; only searchQuery is read elsewhere,
     * by the three open*Results methods.
     */
    private var searchText: String? = null
    private var statusFilter: String? = null
    private var appointmentFilter: String? = null
    private var appointmentDate: String? = null
    private var searchQuery: String? = null
    /**
     * Text of the selected district spinner item; search() expects the form "province_district"
     * and splits it on the underscore.
     */
    var provinceDistrict: String = ""
    private var searchInput: EditText? = null
    private var dateButton: Button? = null
    private var citySpinner: Spinner? = null
    private var typeSpinner: Spinner? = null
    private var dayCheckBox: CheckBox? = null
    private var districtList: ArrayList<String>? = null
    /**
     * Kept across populateDistricts calls so the new adapter can be set back to the same row after
     * each search.
     */
    var selectedDistrictIndex = 0
    private var todayButton: Button? = null
    /**
     * Both are set by search() from provinceDistrict and passed as extras to KayitlariListele.
     */
    private var selectedProvince = ""
    private var selectedDistrict = ""

    companion object {
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 100
    }

    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        districtList = ArrayList()
        progressBar = findViewById(R.id.progressBar)
        dayCheckBox = findViewById(R.id.checkBox)
        searchInput = findViewById(R.id.edit_search)
        citySpinner = findViewById(R.id.secilen_il_combo)
        typeSpinner = findViewById(R.id.secilen_durum_combo)
        dateButton = findViewById(R.id.secilen_tarih_combo)
        todayButton = findViewById(R.id.button_bugun_cevaplan_kabuller)

        serviceId = ServerConfig.getStoredString(applicationContext, "servisId")
        apiKey = ServerConfig.getStoredString(applicationContext, "gkey")
        val alarmIntentSelf = Intent(this, OrtakAlici::class.java)
        alarmIntentSelf.setPackage(applicationContext.packageName)

        // The listener is registered before any adapter exists; populateDistricts installs the
        // adapter later, and each selection then updates provinceDistrict and
        // selectedDistrictIndex.
        findViewById<Spinner>(R.id.spinner_ilce_listesi)?.let { districtSpinner ->
            districtSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // No action required.
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    parent?.let {
                        // Selections are recorded only when the adapter holds at least one item.
                        if (it.adapter?.count!! > 0) {
                            provinceDistrict = it.getItemAtPosition(position)?.toString() ?: ""
                            selectedDistrictIndex = position
                        }
                    }
                }
            }
        }

        // The first broadcast fires 60 seconds from now, then every 60_000 ms; RTC_WAKEUP uses
        // wall-clock time and wakes the device. Each onCreate builds the same PendingIntent
        // (request code 0, same target), so the new schedule replaces the earlier one rather than
        // adding a second alarm.
        val alarmCalendar = Calendar.getInstance().apply {
            add(Calendar.SECOND, 60)
        }
        val alarmIntent = Intent(applicationContext, OrtakAlici::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            0,
            alarmIntent,
            PendingIntent.FLAG_MUTABLE
        )
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            alarmCalendar.timeInMillis,
            60_000L,
            pendingIntent
        )

        // Accepted only when the stored value parses to exactly 1; a null stored string makes the
        // let yield null, null == 1 is false, and Sozlesme is opened.
        val agreementFlag = ServerConfig.getStoredString(applicationContext, "sozlesme")
        val isAgreementAccepted = agreementFlag?.let {
            ServerConfig.parseIntOrZero(it.toString())
        } == 1

        // The form listeners are attached only when both checks pass; otherwise LoginForm or
        // Sozlesme is started on top of this screen.
        if (isAgreementAccepted) {
            if (ServerConfig.isLoggedIn(applicationContext)) {
                setupViews()
            } else {
                ToastHelper.showToast("Lütfen sisteme giriş yapınız.", applicationContext)
                startActivity(Intent(this, LoginForm::class.java))
            }
        } else {
            startActivity(Intent(this, Sozlesme::class.java))
        }
    }

    fun setupViews() {
        // Position 0 of citySpinner is replaced by position 5, so search() sends the sixth entry
        // of R.array.sp_toplam_araligi as durum.
        if (citySpinner!!.selectedItemPosition == 0) {
            citySpinner!!.setSelection(5)
        }

        // Holds the most recently opened date picker so its "Temizle" button can dismiss it
        var datePickerDialog: DatePickerDialog? = null
        // One Calendar is shared by every opening of the picker, so the dialog opens on the last
        // picked day rather than on today.
        val calendar = Calendar.getInstance()
        val dateListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                onDatePicked(calendar, year, monthOfYear, dayOfMonth)
            }

        dateButton!!.setOnClickListener { view ->
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            // datePickerDialog is assigned before the dialog is shown, so it is set by the time
            // the neutral button can be pressed.
            datePickerDialog = DatePickerDialog(view.context, dateListener, year, month, day).apply {
                setButton(DatePickerDialog.BUTTON_NEUTRAL, "Temizle") { _, _ ->
                    clearDate(datePickerDialog!!)
                }
            }
            datePickerDialog!!.show()
        }

        findViewById<Button>(R.id.aramayaBaslayin).setOnClickListener { view ->
            onSearchClicked(view)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
    }

    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    NOTIFICATION_PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    /**
     * DatePicker months are zero-based like Calendar's, so monthOfYear 0 is stored as it is and
     * printed as "01".
     */
    private fun onDatePicked(calendar: Calendar, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = monthOfYear
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        // Locale.US keeps the digits ASCII, so the server always gets the "yyyy-MM-dd" form.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateButton!!.text = formatter.format(calendar.time)
    }

    private fun clearDate(dialog: DatePickerDialog) {
        // Restores the placeholder text, which search() sends as randevu_tar when no date is set.
        dateButton!!.text = getString(R.string.seciniz)
        dialog.dismiss()
    }

    private fun onSearchClicked(view: View) {
        search()
    }

    fun search() {
        searchText = searchInput!!.text.toString()

        // Both spinner positions are used as indexes into the resource arrays below, so each array
        // must have at least as many entries as its spinner has rows.
        val citySelection = citySpinner!!.selectedItemPosition
        // The button text is sent (URL-encoded), so when no date has been picked the
        // R.string.seciniz placeholder is sent as randevu_tar.
        appointmentDate = dateButton!!.text.toString()
        val locationSelection = typeSpinner!!.selectedItemPosition
        statusFilter = resources.getStringArray(R.array.sp_toplam_araligi)[citySelection]
        appointmentFilter = resources.getStringArray(R.array.sp_site_konum_arama_turu)[locationSelection]
        // A checked box sends x_gun=10; an unchecked one sends x_gun with an empty value.
        val dayFilterFlag = if (dayCheckBox!!.isChecked) "10" else ""

        // Hidden again by onSearchError or at the end of parseSummary.
        progressBar!!.visibility = View.VISIBLE

        // URLEncoder turns spaces into '+', while the other parameters go through Uri.encode,
        // which writes them as %20.
        val encodedSearch = try {
            URLEncoder.encode(searchText, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }

        val baseUrl = ServerConfig.INSTANCE.getServerUrl()
        val url =
            "$baseUrl?islem=bekleme_listesi&key_str=$apiKey&servis_id=$serviceId"

        // Example: "Ankara_Çankaya" gives province "Ankara" and district "Çankaya"; the header row
        // "İLÇE" has no underscore, so both are sent empty.
        if (provinceDistrict.indexOf("_") != -1) {
            val parts = provinceDistrict.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            selectedProvince = parts[0]
            selectedDistrict = parts[1]
        } else {
            selectedProvince = ""
            selectedDistrict = ""
        }

        // Every value is URL-encoded, so spaces and Turkish letters stay inside their parameter.
        // This string is kept in a field because the three list buttons append their own marker
        // (&sorgulama=1, &diger=1, &sikayet=1) and pass it on.
        searchQuery =
            "&durum=${Uri.encode(statusFilter)}&randevu=${Uri.encode(appointmentFilter)}&kelime=$encodedSearch&randevu_tar=${Uri.encode(appointmentDate)}&x_gun=$dayFilterFlag&ilce=${Uri.encode(selectedDistrict)}&sehir=${Uri.encode(selectedProvince)}"

        // Volley calls both listeners on the main thread, so they can touch views directly.
        val searchRequest = StringRequest(
            Request.Method.GET,
            url + searchQuery,
            { response -> onSearchResponse(response) },
            { error -> onSearchError(error) }
        ).apply {
            setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy())
        }

        val queue = ServerConfig.INSTANCE.getRequestQueue(this)
        queue.add(searchRequest)
    }

    /**
     * parseSummary catches its own parse failures, so this catch only handles a JSONException
     * thrown past them.
     */
    private fun onSearchResponse(response: String?) {
        try {
            parseSummary(response)
        } catch (err: JSONException) {
            ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", applicationContext)
        }
    }

    private fun onSearchError(error: VolleyError) {
        progressBar!!.visibility = View.GONE
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", applicationContext)
    }

    /**
     * The banner changes only from 18:00 device local time onward; before that the today button
     * stays hidden and the message text is left as it was. Example at hour 19 with bugunGelenler
     * "3": s "1" shows the answered message with the button hidden, s "0" shows the count with the
     * button visible, and bugunGelenler "0" with s "0" shows the fully answered text.
     */
    fun showTodayWaiting(bugunGelenler: String, s: String?) {
        val bbk_toplam = ServerConfig.parseIntOrZero(bugunGelenler)
        val now = Date()
        // "HH" is the 24-hour clock, so 7 p.m. reads as 19 and passes the hour >= 18 test.
        val format = SimpleDateFormat("HH", Locale.US)
        val hourText = format.format(now)
        val hour = ServerConfig.parseIntOrZero(hourText)
        val cevaplanmis = findViewById<TextView>(R.id.bugunku_kabuller_mesaj)
        val boss_cevaplama = ServerConfig.parseIntOrZero(s!!)
        todayButton!!.setVisibility(View.GONE)
        if (hour >= 18) {
            if (boss_cevaplama > 0) {
                cevaplanmis.text = (getString(R.string.bugunku_bekleyenler)
                        + ":" + bugunGelenler + "." + getString(R.string.bugun_cevaplandi_yeni_liste))
                todayButton!!.setVisibility(View.GONE)
            } else {
                if (bbk_toplam > 0) {
                    todayButton!!.setVisibility(View.VISIBLE)
                    cevaplanmis.text = getString(R.string.bugunku_bekleyenler) + " : " + bugunGelenler
                } else {
                    todayButton!!.setVisibility(View.GONE)
                    cevaplanmis.text = getString(R.string.bugunku_bekleyenl_cevaplandi)
                }
            }
        }
        // The listener is attached on every call, replacing the previous one.
        todayButton!!.setOnClickListener { view ->
            openTodayAcceptance(view)
        }
    }

    private fun openTodayAcceptance(view: View) {
        startActivity(Intent(this, BugunGelenKabul::class.java))
    }

    /**
     * These three handlers are attached only in parseSummary after a successful search, so
     * searchQuery already holds that search's parameters when they run.
     */
    private fun openSearchResults(view: View) {
        val intent = Intent(this, KayitlariListele::class.java)
        intent.putExtra("aramaSorgusu", searchQuery + "&sorgulama=1")
        intent.putExtra("secilen_il", selectedProvince)
        intent.putExtra("secilen_ilce", selectedDistrict)
        startActivity(intent)
    }

    private fun openOtherResults(view: View) {
        val intent = Intent(this, KayitlariListele::class.java)
        intent.putExtra("aramaSorgusu", searchQuery + "&diger=1")
        intent.putExtra("secilen_il", selectedProvince)
        intent.putExtra("secilen_ilce", selectedDistrict)
        startActivity(intent)
    }

    private fun openComplaintResults(view: View) {
        val intent = Intent(this, KayitlariListele::class.java)
        intent.putExtra("aramaSorgusu", searchQuery + "&sikayet=1")
        intent.putExtra("secilen_il", selectedProvince)
        intent.putExtra("secilen_ilce", selectedDistrict)
        startActivity(intent)
    }

    /**
     * onResume also runs right after onCreate, so a signed-in user with the agreement accepted
     * gets a search as soon as the screen opens and again on every return to it.
     */
    override fun onResume() {
        super.onResume()

        val agreementFlag = ServerConfig.parseIntOrZero(
            ServerConfig.getStoredString(applicationContext, "sozlesme").toString()
        )
        val agreementAccepted = agreementFlag == 1

        if (ServerConfig.isLoggedIn(applicationContext) && agreementAccepted) {
            search()
        }

        // This check runs on every resume, so the agreement screen keeps reappearing until the
        // stored value becomes 1.
        if (!agreementAccepted) {
            startActivity(Intent(this, Sozlesme::class.java))
        }
    }

    /**
     * Any exception while reading the reply, such as a missing key, sets error and shows the
     * connection toast. A basari of 1 fills the screen, any other non-zero value shows "Kayıt
     * bulunamadı", and 0 shows the longer connection message. If parseJsonOrEmpty returns null,
     * basari stays 0 and that last branch is taken.
     */
    fun parseSummary(source: String?) {
        var complaintTotal = ""
        var queryTotal = ""
        var others = ""
        var todayTotal = ""
        var todayCheck = ""
        var ilIlce = ""
        var basari = 0
        var error = 0

        try {
            val arr = ServerConfig.parseJsonOrEmpty(source)
            if (arr != null) {
                // Every key is read before any view changes, so one missing field stops the whole
                // update.
                basari = ServerConfig.parseIntOrZero(arr.getString("basari"))
                complaintTotal = arr.getString("sikayet_toplam")
                queryTotal = arr.getString("sorgulama_toplam")
                others = arr.getString("diger")
                val genel_toplam = arr.getString("genel_toplam")
                todayTotal = arr.getString("bugun_gelenler")
                todayCheck = arr.getString("bugun_cevap_durum")
                val tum_ilceler = arr.getString("tum_ilceler")
                ilIlce = arr.getString("il_ilce_arr")
            }
        } catch (err: Exception) {
            error = 1
        }

        if (error == 1) {
            ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz .", baseContext)
        } else if (basari != 0) {
            when (basari) {
                1 -> {
                    val complainGo = findViewById<Button>(R.id.btn_sikayet_goster)
                    val waitGo = findViewById<Button>(R.id.btn_bekleme_listesi_goster)
                    val otherGo = findViewById<Button>(R.id.btn_diger_gor)
                    complainGo.text = getString(R.string.sikayetler) + " (" + complaintTotal + ")"
                    waitGo.text = getString(R.string.bekleme_listesi) + " (" + queryTotal + ")"
                    otherGo.text = getString(R.string.diger) + " (" + others + ")"
                    complainGo.setOnClickListener { view -> openComplaintResults(view) }
                    waitGo.setOnClickListener { view -> openSearchResults(view) }
                    otherGo.setOnClickListener { view -> openOtherResults(view) }
                    // The districts are refilled before the banner, and both use values read from
                    // the same reply.
                    populateDistricts(ilIlce)
                    showTodayWaiting(todayTotal, todayCheck)
                }

                else -> {
                    ToastHelper.showToast("Kayıt bulunamadı", baseContext)
                }
            }
        } else {
            ToastHelper.showToast(
                "Lütfen bağlantınızı kontrol ediniz . Problemin devam etmesi halinde bizimle iletişim kurabilirsiniz. ",
                baseContext
            )
        }

        // Reached on every branch, so the spinner started by search() is always hidden once a
        // reply arrives.
        progressBar!!.visibility = View.GONE
    }

    /**
     * The list is rebuilt with the header "İLÇE" at index 0 followed by the JSON array entries.
     * For example, ["A_B","A_C"] becomes ["İLÇE","A_B","A_C"], and a saved index of 2 selects
     * "A_C" again. A new adapter is set on every call, and an unparsable array only shows a toast,
     * leaving the old adapter in place.
     */
    fun populateDistricts(ilceList: String?) {
        districtList!!.clear()
        districtList!!.add("İLÇE")
        try {
            val jsonArray = JSONArray(ilceList)
            var i = 0
            while (i < jsonArray.length()) {
                val ilce = jsonArray[i].toString()
                districtList!!.add(ilce)
                i++
            }
            val districtSpinner = findViewById<Spinner>(R.id.spinner_ilce_listesi)
            districtSpinner.adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                districtList!!
            )
            if (selectedDistrictIndex > 0) {
                districtSpinner.setSelection(selectedDistrictIndex)
            }
        } catch (ex: JSONException) {
            ToastHelper.showToast("İlçe listesi alınamadı", baseContext)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Both handled items return true; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_rapor_listesi) {
            startActivity(Intent(this, Rapor::class.java))
            return true
        }

        if (id == R.id.action_cikis) {
            // Stays visible until onLogoutError hides it or logout() hides it after a reply.
            progressBar!!.visibility = View.VISIBLE

            val baseUrl = ServerConfig.INSTANCE.getServerUrl()
            val queryUrl =
                "$baseUrl?islem=cikis&key_str=$apiKey&servis_id=$serviceId"

            val logoutRequest = StringRequest(
                Request.Method.GET,
                queryUrl,
                { response -> onLogoutResponse(response) },
                { error -> onLogoutError(error) }
            ).apply {
                setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy())
            }

            val queue = ServerConfig.INSTANCE.getRequestQueue(this)
            queue.add(logoutRequest)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The session is cleared and LoginForm is opened only after the server answers the cikis
     * request; onLogoutError hides the progress bar and tells the user, who stays signed in.
     */
    private fun onLogoutResponse(response: String?) {
        logout()
    }

    private fun onLogoutError(error: VolleyError) {
        progressBar!!.visibility = View.GONE
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", applicationContext)
    }

    /**
     * Hides the progress bar and clears the stored session through ServerConfig before opening
     * LoginForm.
     */
    fun logout() {
        progressBar!!.visibility = View.GONE
        val baseContext = getBaseContext()
        ServerConfig.logout(baseContext)
        startActivity(Intent(this, LoginForm::class.java))
    }
}
