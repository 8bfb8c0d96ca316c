/*
 * Shows the user's agenda events as a list of swipeable cards, built from the rows that
 * AuxDAO.cursorAgenda returns. When the activity is created, the fragment finds the list view,
 * turns each cursor row into a GooglePlaySmallCard with a title, a composed secondary line, an id
 * and a thumbnail, and binds the cards through a CardArrayAdapter with undo enabled. When the
 * query returns no rows, a dialog offers to replace this fragment with ListaExplorar. Swiping a
 * card or undoing the swipe toggles PRO_B_VISIVEL in the AGENDA table, and a tap opens
 * AtividadeDetalhe with the card id.
 */
package fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalriria.bridarel.R;

import db.AuxDAO;

import bridarel.AtividadeDetalhe;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class ListaMinhaAgenda extends BaseFragment {
    /**
     * Looked up in the activity's view hierarchy rather than from this fragment's own view, so it
     * stays null if that id is not found.
     */
    private CardListView mListView;
    /**
     * Replaced on each initCards call that finds rows; it holds the cards built from the cursor.
     */
    private CardArrayAdapter mCardArrayAdapter;

	@Override
    public int getTitleResourceId() {
        // Hosts read this to title the screen; the dialog handler below checks that such a value
        // is above zero before passing it to getString.
        return R.string.title_list_agenda;
    }	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_gplaycard_undo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The lookup goes through getActivity, so it must run once the fragment's view is in the
        // activity, which is why it sits here and not in onCreateView.
        mListView = (CardListView) getActivity().findViewById(R.id.carddemo_list_gplaycard);
        
        initCards();
    }

    /**
     * Reads the agenda from the database and either fills the list with cards or, with zero rows,
     * asks whether to go and add events.
     */
    private void initCards() {
    	
    	AuxDAO myDAO = new AuxDAO(getActivity());
		// The database must be open before cursorAgenda is queried; each branch below closes both
		// the cursor and the database.
		myDAO.openDatabase();
		
		Cursor cursorAgenda = myDAO.cursorAgenda();
		
		if (cursorAgenda.getCount() > 0) {

			cursorAgenda.moveToFirst();

			//Eventos encontrados na agenda
			ArrayList<Card> cards = new ArrayList<Card>();
			
			 // Each row is read once: moveToNext at the end of the body advances, and isAfterLast
			 // ends the loop after the last row.
			 while (cursorAgenda.isAfterLast() == false) {
        		        		        	
				 GooglePlaySmallCard card = new GooglePlaySmallCard(getActivity());
				 card.setTitle(cursorAgenda.getString(cursorAgenda.getColumnIndex("nome_atividade")));
				 
				 // The preposition defaults to " no " and becomes " na " only when LCA_V_GENERO is
				 // exactly "0"; any other non-empty value and the empty string both keep " no ".
				 String genero_local = " no ";
				 if (cursorAgenda.getString(cursorAgenda.getColumnIndex("LCA_V_GENERO")).length() > 0) {
					 if (cursorAgenda.getString(cursorAgenda.getColumnIndex("LCA_V_GENERO")).equals("0"))
						 genero_local = " na ";
				 }
					 
				 // Fields are joined in a fixed order; for tipo T, dia D, dia_semana 7, hora H,
				 // local L and cidade_estado C, diaSemana returns an empty string and the line
				 // reads "T, dia D ()  às H no L - C", with two spaces because both pieces add
				 // one.
				 String SecondaryTitle = 
						 						cursorAgenda.getString(cursorAgenda.getColumnIndex("tipo")) 					+ 
						 						", dia " + cursorAgenda.getString(cursorAgenda.getColumnIndex("dia")) +
							 	 				" (" + diaSemana(cursorAgenda.getInt(cursorAgenda.getColumnIndex("dia_semana"))) + ") " +	
							 	 				" às " + cursorAgenda.getString(cursorAgenda.getColumnIndex("hora")) 			+ 
							 	 				genero_local + cursorAgenda.getString(cursorAgenda.getColumnIndex("local")) 	+ 
							 	 				" - " + cursorAgenda.getString(cursorAgenda.getColumnIndex("cidade_estado")); 
				 card.setSecondaryTitle(SecondaryTitle);
				 // The codigo value becomes the card id, which the swipe and undo handlers put in
				 // their WHERE clause and the click handler passes on as the "id" extra.
				 card.setId(cursorAgenda.getString(cursorAgenda.getColumnIndex("codigo")));
				 
				 // Icon codes without a case here (such as 0, 7, 10 or anything above 29) leave
				 // the thumbnail id at 0, which init replaces with the app logo.
				 switch (cursorAgenda.getInt(cursorAgenda.getColumnIndex("icone"))) {
					case 1:
						card.setResourceIdThumbnail(R.drawable.icone_1);
						break;
					case 2:
						card.setResourceIdThumbnail(R.drawable.icone_2);
						break;
					case 3:
						card.setResourceIdThumbnail(R.drawable.icone_3);
						break;
					case 4:
						card.setResourceIdThumbnail(R.drawable.icone_4);
						break;
					case 5:
						card.setResourceIdThumbnail(R.drawable.icone_5);
						break;
					case 6:
						card.setResourceIdThumbnail(R.drawable.icone_6);
						break;
					case 8:
						card.setResourceIdThumbnail(R.drawable.icone_8);
						break;
					case 9:
						card.setResourceIdThumbnail(R.drawable.icone_9);
						break;
					case 11:
						card.setResourceIdThumbnail(R.drawable.icone_11);
						break;
					case 12:
						card.setResourceIdThumbnail(R.drawable.icone_12);
						break;
					case 13:
						card.setResourceIdThumbnail(R.drawable.icone_13);
						break;
					case 14:
						card.setResourceIdThumbnail(R.drawable.icone_14);
						break;
					case 15:
						card.setResourceIdThumbnail(R.drawable.icone_15);
						break;
					case 16:
						card.setResourceIdThumbnail(R.drawable.icone_16);
						break;
					case 17:
						card.setResourceIdThumbnail(R.drawable.icone_17);
						break;
					case 18:
						card.setResourceIdThumbnail(R.drawable.icone_18);
						break;
					case 19:
						card.setResourceIdThumbnail(R.drawable.icone_19);
						break;
					case 20:
						card.setResourceIdThumbnail(R.drawable.icone_20);
						break;
					case 21:
						card.setResourceIdThumbnail(R.drawable.icone_21);
						break;
					case 22:
						card.setResourceIdThumbnail(R.drawable.icone_22);
						break;
					case 23:
						card.setResourceIdThumbnail(R.drawable.icone_23);
						break;
					case 24:
						card.setResourceIdThumbnail(R.drawable.icone_24);
						break;
					case 25:
						card.setResourceIdThumbnail(R.drawable.icone_25);
						break;
					case 26:
						card.setResourceIdThumbnail(R.drawable.icone_26);
						break;
					case 27:
						card.setResourceIdThumbnail(R.drawable.icone_27);
						break;
					case 28:
						card.setResourceIdThumbnail(R.drawable.icone_28);
						break;
					case 29:
						card.setResourceIdThumbnail(R.drawable.icone_29);
						break;	
				 }	
				 
                 // Must come after setResourceIdThumbnail, since init reads that id once when it
                 // builds the thumbnail; it also attaches the swipe, undo and click listeners.
                 card.init();
                
                 cards.add(card);
                 
                cursorAgenda.moveToNext();
			 }

			 // Closing happens only after every row has been turned into a card.
			 cursorAgenda.close();
			 myDAO.closeDatabase();
			 			        
			 //Create the array adapter for the list view
			 mCardArrayAdapter = new CardArrayAdapter(getActivity(),cards);
			 //Enable undo controller
			 mCardArrayAdapter.setEnableUndo(true);
			        
			 // If the list view was not found, the adapter is still built but nothing is shown.
			 if (mListView != null) {
			    mListView.setAdapter(mCardArrayAdapter);
			 }
			 
		  } else {
			  
			  // The empty branch releases the cursor and database before building the dialog, as
			  // they are not needed after the count check.
			  cursorAgenda.close();
			  myDAO.closeDatabase();
			  
			  //Nenhum evento foi adicionado na agenda
			  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	 
			  // set dialog title and message
			  alertDialogBuilder.setTitle("Seleção de eventos");
			  // With setCancelable(false), the back button and taps outside do not close the
			  // dialog; only "Sim" or "Não" do.
			  alertDialogBuilder
			   	.setMessage("Você ainda não adicionou nenhum evento na Agenda. Deseja fazer isso agora?")
			   	.setCancelable(false)
			   	.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
			   		public void onClick(DialogInterface dialog,int id) {
			   			 
				   		// "Sim" swaps this fragment for ListaExplorar in the fragment_main
				   		// container and sets the action bar title directly, because a title read
				   		// during the commit would be read before the transaction runs.
				   		BaseFragment baseFragment = new ListaExplorar();
				   		
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_main, baseFragment);
						fragmentTransaction.commit();
	
						if(baseFragment.getTitleResourceId() > 0) {
							String titulo = getString( baseFragment.getTitleResourceId() );
							getActivity().getActionBar().setTitle( titulo );
						}				   		
			   		}
			   	})
			   	.setNegativeButton("Não",new DialogInterface.OnClickListener() {
			   		public void onClick(DialogInterface dialog,int id) {
			    		// "Não" only closes the dialog, leaving this fragment with no adapter.
			    		dialog.cancel();
			   		}
			   	});
			 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
			 
				// show it
				alertDialog.show();			  		  
		  }
    }
    
   /**
    * Maps 0 through 6 to the txtDia0 to txtDia6 strings; any other value, negative or above 6,
    * gives an empty string.
    */
   private String diaSemana(int dia) {
        	
    	String texto = "";
    	
    	//Retorna o dia da semana de acordo com o parâmetro
    	switch (dia) {
		case 0:
			texto = getString(R.string.txtDia0);
			break;
		case 1:
			texto = getString(R.string.txtDia1);
			break;
		case 2:
			texto = getString(R.string.txtDia2);
			break;	
		case 3:
			texto = getString(R.string.txtDia3);
			break;
		case 4:
			texto = getString(R.string.txtDia4);
			break;	
		case 5:
			texto = getString(R.string.txtDia5);
			break;	
		case 6:
			texto = getString(R.string.txtDia6);
			break;							
		default:
			break;
		}
    	
		return texto;		
    }
    
    /**
     * Swipeable card showing an agenda event, with thumbnail, title and secondary title.
     */
	    public class GooglePlaySmallCard extends Card {

        protected TextView mTitle;
        protected TextView mSecondaryTitle;
        /**
         * Looked up in setupInnerViewElements and filled from rating, which stays 0.0 unless
         * setRating is called.
         */
        protected RatingBar mRatingBar;
        protected float rating;    
        protected String title;
        protected int count;
        protected int resourceIdThumbnail;
        protected String secondaryTitle;

        public GooglePlaySmallCard(Context context) {
            this(context, R.layout.mycard_inner_content);
        }

        public GooglePlaySmallCard(Context context, int innerLayout) {
            super(context, innerLayout);

        }
       
        /**
         * Sets the thumbnail and makes the card swipeable, with handlers that hide the row,
         * restore it, or open its detail screen.
         */
        private void init() {

            //Add Thumbnail
            CardThumbnail cardThumbnail = new CardThumbnail(mContext);
            // Zero means no icon code matched in initCards, so the logo is used.
            if (resourceIdThumbnail == 0) {
                cardThumbnail.setDrawableResource(R.drawable.logo_bridarel);
            }else{
                cardThumbnail.setDrawableResource(resourceIdThumbnail);
            }
            addCardThumbnail(cardThumbnail);
                           
            //Set as a swipeable Card
            setSwipeable(true);
            
            // A swipe sets PRO_B_VISIVEL to "false" on the row whose PRO_I_CODIGO equals the card
            // id, so the row is hidden, not deleted; for id "42" the clause is "PRO_I_CODIGO =
            // 42".
            setOnSwipeListener(new OnSwipeListener() {
                @Override
                public void onSwipe(Card card) {
        			AuxDAO myDAO = new AuxDAO(getActivity());
    		
                	//Remove o evento da agenda
                	ContentValues dados = new ContentValues();
            		dados.put("PRO_B_VISIVEL", "false"); 
            		
            		try {
            			myDAO.openDatabase();
            			myDAO.atualizaRegistro("AGENDA", dados, "PRO_I_CODIGO = " + card.getId());
            			myDAO.closeDatabase();
            		} catch (Exception e) {
            			// Any exception from opening or updating shows this toast; the card is
            			// already gone from the list either way.
            			Toast.makeText(GooglePlaySmallCard.this.getContext(), "Ocorreram problemas ao remover o evento da Agenda", Toast.LENGTH_SHORT).show();
            		}                	
                }
            });
            
            // Undo writes "true" back to the same row the swipe hid, which works only because the
            // swipe changed a flag and left the row in place.
            setOnUndoSwipeListListener(new OnUndoSwipeListListener() {
                @Override
                public void onUndoSwipe(Card card) {
        			AuxDAO myDAO = new AuxDAO(getActivity());
            		        		
                	//Reinsere o evento na agenda
                	ContentValues dados = new ContentValues();
            		dados.put("PRO_B_VISIVEL", "true"); 
            		
            		try {
            			myDAO.openDatabase();
            			myDAO.atualizaRegistro("AGENDA", dados, "PRO_I_CODIGO = " + card.getId());
            			myDAO.closeDatabase();
            		} catch (Exception e) {
            			Toast.makeText(GooglePlaySmallCard.this.getContext(), "Ocorreram problemas ao re-inserir o evento na Agenda", Toast.LENGTH_SHORT).show();
            		}               	
                }
            });
            
            // A tap passes the card id under the key "id" to AtividadeDetalhe.
            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                	
                	Bundle bundleParametros = new Bundle();
                	bundleParametros.putString("id", card.getId());
                	
                	Intent abreAtividadeDetalhe = new Intent(getActivity(), AtividadeDetalhe.class);
                	abreAtividadeDetalhe.putExtras(bundleParametros);
                    startActivity(abreAtividadeDetalhe);
                    bundleParametros.clear();
                }
            });                    
        }

        /**
         * The card library calls this when it builds the card's view, so title, secondaryTitle and
         * rating must be set before then. The null checks let the card work with a layout that
         * lacks any of these views.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {

            //Retrieve elements
            mTitle = (TextView) parent.findViewById(R.id.carddemo_myapps_main_inner_title);
            mSecondaryTitle = (TextView) parent.findViewById(R.id.carddemo_myapps_main_inner_secondaryTitle);
            mRatingBar = (RatingBar) parent.findViewById(R.id.carddemo_myapps_main_inner_ratingBar);

            if (mTitle != null)
                mTitle.setText(title);

            if (mSecondaryTitle != null)
                mSecondaryTitle.setText(secondaryTitle);

            if (mRatingBar != null) {
                // Five stars with a 0.5 step, so a rating of 3.5 shows three and a half stars.
                mRatingBar.setNumStars(5);
                mRatingBar.setMax(5);
                mRatingBar.setStepSize(0.5f);
                mRatingBar.setRating(rating);
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Overridden so the title is kept in this class's own field, which setupInnerViewElements
         * reads.
         */
        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        public String getSecondaryTitle() {
            return secondaryTitle;
        }

        public void setSecondaryTitle(String secondaryTitle) {
            this.secondaryTitle = secondaryTitle;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public int getResourceIdThumbnail() {
            return resourceIdThumbnail;
        }

        public void setResourceIdThumbnail(int resourceIdThumbnail) {
            this.resourceIdThumbnail = resourceIdThumbnail;
        }

    }
}
