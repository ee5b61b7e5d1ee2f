/*
 * Click listener for the two cards of a NubiaDoubleCardView: a click on card view 1 or 2 puts card
 * 0 or 1 in use, then reports the selected card.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.widget.NubiaDoubleCardView;

public class CardClickListener implements View.OnClickListener {
  public CardClickListener(NubiaDoubleCardView cardView) {
    this.cardView = cardView;
  }

  final NubiaDoubleCardView cardView;

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.nubia_card1) {
      cardView.setCardInUse(0);
    }
    if (id == R.id.nubia_card2) {
      cardView.setCardInUse(1);
    }
    // The card listener is told about every click, including one on a view with neither card id.
    if(cardView.cardListener != null){
      cardView.cardListener.onCardSelected(NubiaDoubleCardView.getSelectedCard(cardView));
    }
  }
}
