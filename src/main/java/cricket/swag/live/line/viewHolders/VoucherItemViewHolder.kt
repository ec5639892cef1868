/*
 * Caches a voucher row's three image views, found once by id, so binding code can set the picture,
 * check mark and selector without repeated lookups.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R

class VoucherItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    val voucherImage = itemView.findViewById(R.id.ivVoucher) as ImageView
    val voucherCheck = itemView.findViewById(R.id.ivCheck) as ImageView
    val voucherSelector = itemView.findViewById(R.id.ivSelector) as ImageView

}
