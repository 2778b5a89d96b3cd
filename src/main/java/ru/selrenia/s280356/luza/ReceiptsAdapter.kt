/*
 * Shows each ReceiptInfo in the list as a printed-style receipt card in a RecyclerView.
 * onCreateViewHolder inflates one ReceiptLayoutBinding per row, and onBindViewHolder fills it for
 * a position. The signed total decides whether the card reads as a sale or a refund, and that same
 * total and type code are encoded into a QR image. The adapter keeps the list it was given, not a
 * copy, so later changes appear only after the adapter is notified.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.glxn.qrgen.android.QRCode
import ru.selrenia.s280356.luza.databinding.ReceiptLayoutBinding
import java.util.Locale
import kotlin.math.abs

class ReceiptsAdapter(private val context: Context, private val receipts: ArrayList<ReceiptInfo>):
    RecyclerView.Adapter<ReceiptsAdapter.ViewHolder>() {

    class ViewHolder(val binding: ReceiptLayoutBinding): RecyclerView.ViewHolder(binding.root) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ReceiptLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return receipts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val receipt = receipts[position]

        binding.tvTaxiOwner.text = receipt.orgTitle
        binding.tvINN.text = "ИНН: ${receipt.orgINN}"

        // Cash and cashless parts are combined before the sign is checked. For example, cash 100
        // and cashless -250 give -150, which shows as a refund of 150.00.
        var sum = receipt.cashSum + receipt.cashlessSum
        val receiptTypeStr: String
        val receiptTypeInt: Int
        // A zero total counts as a sale.
        if(sum >= 0) {
            receiptTypeStr = "КАССОВЫЙ ЧЕК. ПРИХОД"
            receiptTypeInt = 1
        } else {
            sum = -sum
            receiptTypeStr = "КАССОВЫЙ ЧЕК. ВОЗВРАТ"
            receiptTypeInt = 2
        }
        binding.tvReceiptType.text = receiptTypeStr
        binding.tvOperationTitle.text = receipt.paymentSubject
        // The quantity is fixed at one, so the unit price and the line total both print the same
        // sum.
        binding.tvPrice.text = String.format(Locale.getDefault(), "%.2f × 1.000 =%.2f", sum, sum)
        binding.tvTotalSum.text = String.format(Locale.getDefault(), "=%.2f", sum)
        binding.tvSumNoVAT.text = String.format(Locale.getDefault(), "=%.2f", sum)
        binding.tvTotalReceived.text = String.format(Locale.getDefault(), "=%.2f", sum)
        // The amount is compared exactly with zero, and abs keeps refund parts printing as
        // positive amounts.
        if(receipt.cashSum != 0F) {
            binding.tvCashTitle.visibility = View.VISIBLE
            binding.tvCash.visibility = View.VISIBLE
            binding.tvCash.text = String.format(Locale.getDefault(), "=%.2f", abs(receipt.cashSum))
        } else {
            binding.tvCashTitle.visibility = View.GONE
            binding.tvCash.visibility = View.GONE
        }
        if(receipt.cashlessSum != 0F) {
            binding.tvCashlessTitle.visibility = View.VISIBLE
            binding.tvCashless.visibility = View.VISIBLE
            binding.tvCashless.text = String.format(Locale.getDefault(), "=%.2f", abs(receipt.cashlessSum))
        } else {
            binding.tvCashlessTitle.visibility = View.GONE
            binding.tvCashless.visibility = View.GONE
        }
        binding.tvSN.text = receipt.KKMSerialNumber
        binding.tvFNSN.text = receipt.FNSerial
        binding.tvDocN.text = receipt.documentNumber
        binding.tvFiscalSign.text = receipt.fiscalSign
        binding.tvRNKKT.text = receipt.KKMRegistrationNumber
        binding.tvDate.text = receipt.dateForDisplay
        binding.tvOFD.text = receipt.ofdTitle
        binding.tvFNSSite.text = receipt.FNSSite

        try {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
            // unlike the display texts above. The type code 1 or 2 goes into n.
            val bitmap = QRCode.from(String.format(Locale.ENGLISH, "t=%s&s=%.2f&fn=%s&i=%s&fp=%s&n=%d",
                receipt.checkDate,
                sum,
                receipt.FNSerial,
                receipt.documentNumber,
                receipt.fiscalSign,
                receiptTypeInt
            )).withSize(150, 150).bitmap()
            binding.ivQRCode.setImageBitmap(bitmap)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
