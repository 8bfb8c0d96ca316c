/*
 * Helpers shared by screens: a message dialog, a connectivity check, date parsing, calendar
 * insertion through the platform CalendarContract provider, lookups of installed sharing, map and
 * email apps, and a raw byte download. In the calendar flow, addToCalendar reads the preferred
 * calendar id from CONFIG through AuxDAO. If none is set, it lists visible calendars in a
 * single-choice dialog and stores the pick. InsereCalendario then inserts the event and a
 * reminder, and atualizaProgCalendar writes the new event id into AGENDA so that checkExisteEvento
 * can later confirm the event still exists. Every instance method works through the Context given
 * to the constructor.
 */
package bridarel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.widget.Toast;

import db.AuxDAO;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;

public class Utilitarios {
	
	/**
	 * Used for dialogs, DAOs, the content resolver, the package manager and toasts.
	 */
	private Context myContext;
    ProgressDialog pDialog;
	
	public Utilitarios(Context contexto) {
		myContext = contexto;
	}
	
	public void ExibirMensagem(String pTitulo, String pMensagem) {
		AlertDialog.Builder Mensagem = new AlertDialog.Builder(myContext);
		Mensagem.setTitle(pTitulo);
		Mensagem.setMessage(pMensagem);
		// A null listener on the neutral button means the button only closes the dialog.
		Mensagem.setNeutralButton("OK", null);
		Mensagem.show();
	}
	
	/*
	 * Nome: haveInternet
	 * Descrição: Verifica se o aparelho está com Internet
	 * Parâmetros de Entrada: o contexto de execução
	 * Parâmetros de Saída: true se conectado e sem roaming
	*/
	public static boolean haveInternet(Context ctx) {
		// getActiveNetworkInfo returns null when there is no default network, which is treated as
		// offline.
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// A roaming connection counts as no connection.
		if (info.isRoaming()) {
			return false;
		}
		return true;
	}
	
	public long dateLong(String data) {
		
		long dateInLong = 0;
		
		// HH is the 24-hour field, and parsing uses the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
		try {
	        	Date date = formatter.parse(data);
	        	dateInLong = date.getTime();
	           } catch (Exception e) {
	        	   // On any parse failure the method returns 0, which is the epoch.
	        	   Log.i("Teste", "Erro ao converter a data.");
	           }
	    return dateInLong;
	}
	
	/**
	 * dtstart and dtend are epoch milliseconds, and exibeMensagem is passed on to decide the
	 * success toast.
	 */
	public void addToCalendar(final Context ctx, final int pro_i_codigo, final String title, final String addInfo, final String place, final Long dtstart, final Long dtend, final boolean exibeMensagem) {
		
		// 0 means no preferred calendar is stored yet.
		int calendario_default = 0;
		
		AuxDAO myDAO = new AuxDAO(myContext);
		myDAO.openDatabase();
		Cursor cursorBuscaConfig = myDAO.cursorConfig();
		if (cursorBuscaConfig.getCount() > 0){
			cursorBuscaConfig.moveToFirst();
			calendario_default = cursorBuscaConfig.getInt(cursorBuscaConfig.getColumnIndex ("calendario_default"));
		}
		
		cursorBuscaConfig.close();
		myDAO.closeDatabase();
		
		// Index 0 is the id and index 1 is the name, matching getInt(0) and getString(1) below.
		String[] projection = new String[]{"_id", "name"};

        if (calendario_default == 0){
		
			// Selects visible calendars that have a name, excluding owner accounts that match the
			// LIKE pattern, in ascending id order.
			Cursor cursor = myContext.getContentResolver().query(Calendars.CONTENT_URI,
			projection,
			Calendars.VISIBLE + " = 1 and " + Calendars.OWNER_ACCOUNT + " not like ('%group.v.calendar.google.com%') and name is not null",
			null,
			Calendars._ID + " ASC");
		    
			if (cursor.moveToFirst()) {
	
				// The two arrays are parallel, so the index the dialog reports as which maps
				// straight to calIds.
				String[] calNames = new String[cursor.getCount()];
				final int[] calIds = new int[cursor.getCount()];
				for (int i = 0; i < calNames.length; i++) {
					calIds[i] = cursor.getInt(0);
					calNames[i] = cursor.getString(1);
					Log.i("Teste", calIds[i] +" - "+calNames[i]);
					cursor.moveToNext();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Calendários");
				// -1 means no item is preselected.
				builder.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 
						// Grava o calendário escolhido como padrão em CONFIG
						ContentValues dados = new ContentValues();
						// Storing the choice sends later calls to the else branch, which skips the
						// dialog.
						dados.put("calendario_default",calIds[which]);
						AuxDAO myDAO = new AuxDAO(myContext);
						myDAO.openDatabase();
						myDAO.atualizaRegistro("CONFIG", dados, null);
						myDAO.closeDatabase();
						// Inserir Evento no Calendário para Calendário Escolhido
						Long id_Evento = InsereCalendario(pro_i_codigo, calIds[which], title, addInfo, place, dtstart, dtend, exibeMensagem);
						atualizaProgCalendar(pro_i_codigo, id_Evento);
						dialog.cancel();
					 }
				});
				
				// The dialog does not block. addToCalendar returns before the user chooses, and
				// the insertion runs later in onClick.
				builder.create().show();
			} else {
				// With no eligible calendar, nothing is inserted and nothing is shown to the user.
				Log.i("Calendar", "Nenhum calendário localizado.");
			}
			// Safe to close here because the ids and names were copied into arrays before the
			// dialog opened.
			cursor.close();
			
		} else {
			
			// Confirms that the stored calendar id is still present in the provider before
			// inserting into it.
			Cursor cursor = myContext.getContentResolver().query(Calendars.CONTENT_URI,
			projection,
			Calendars._ID + " = '" + calendario_default + "'",
			null,
			null);
			
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				atualizaProgCalendar(pro_i_codigo, InsereCalendario(pro_i_codigo, cursor.getInt(0), title, addInfo, place, dtstart, dtend, exibeMensagem));
			} else {
				Log.i("Calendar", "Nenhum calendário localizado.");
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns the new event id, or 0 when the insert fails.
	 */
	private long InsereCalendario(int pro_i_codigo, final int calId, final String title, final String addInfo, final String place, final long dtstart, final long dtend, boolean exibeMensagem) {
		
		// Stays 0 if the event insert throws, and atualizaProgCalendar then records nothing.
		Long eventId = (long) 0;
		ContentValues cv = new ContentValues();
		
		cv.put(Events.CALENDAR_ID, calId);
		cv.put(Events.TITLE, title);
		cv.put(Events.DTSTART, dtstart);
		cv.put(Events.DTEND, dtend);
		cv.put(Events.DESCRIPTION, addInfo);
		cv.put(Events.EVENT_LOCATION, place);
		// Uses the device's default time zone.
		cv.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		cv.put(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
        cv.put(Events.SELF_ATTENDEE_STATUS, Events.STATUS_CONFIRMED);
        cv.put(Events.GUESTS_CAN_INVITE_OTHERS, 1);
        cv.put(Events.GUESTS_CAN_MODIFY, 1);
        cv.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
		
		try{
			Uri uri = myContext.getContentResolver().insert(Events.CONTENT_URI, cv);
			
			// The provider returns a URI whose last segment is the new row id.
			eventId = new Long(uri.getLastPathSegment());
			
			cv.clear();
			cv.put(Reminders.EVENT_ID, eventId);
			cv.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			// The reminder is an alert 120 minutes before the start.
			cv.put(Reminders.MINUTES, 120);
			myContext.getContentResolver().insert(Reminders.CONTENT_URI, cv);
			
			if (exibeMensagem) {
				showToast("Evento inserido no calendário com sucesso.");
			}
		} catch (Exception e) {
			// If only the reminder insert fails, eventId already holds the new id and is still
			// returned.
			Log.i("Calendar", "Ocorreu um problema ao inserir o evento no calendário.");
		}
		
		return eventId;
	}
	
	private void atualizaProgCalendar(int cod_programacao, long id_evento){
		
		// An id of 0 marks a failed insert and is not stored.
		if (id_evento > 0){
			// Grava o id do evento do calendário na AGENDA
			ContentValues dados = new ContentValues();
			dados.put("PRO_I_ID_CALENDAR",id_evento);
			AuxDAO myDAO = new AuxDAO(myContext);
			myDAO.openDatabase();
			// Only AGENDA rows for this code receive the event id.
			myDAO.atualizaRegistro("AGENDA", dados, "PRO_I_CODIGO = "+cod_programacao);
			myDAO.closeDatabase();
		}
	}
	
	/**
	 * True only when a nonzero event id is stored locally and the provider still has that event.
	 */
	public boolean checkExisteEvento(final int cod_programacao) {

		String[] proj = new String[] { Events._ID };
		
		AuxDAO myDAO = new AuxDAO(myContext);
		myDAO.openDatabase();
		// 0 means no event id has been recorded for this code.
		int id_evento = myDAO.checkIdCalendar(String.valueOf(cod_programacao));
		myDAO.closeDatabase();				
		
		if (id_evento == 0){
			return false;
		}else{
			// The stored id may refer to an event that has since been removed from the provider,
			// which this query detects.
			Cursor cursor = myContext.getContentResolver().query(Events.CONTENT_URI, proj, Events._ID + " = ? ", new String[] {String.valueOf(id_evento)}, null);
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		}	
	}
	
	public static java.sql.Date formataData(String data) throws Exception {
		
		java.sql.Date data_sql = null;

		// Null or empty input returns null without parsing.
		if (data != null && !data.equals("")) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				java.util.Date date = formatter.parse(data);
				// Keeps the parsed millisecond value in a java.sql.Date.
				data_sql = new java.sql.Date(date.getTime());
			} catch (ParseException e) {
				throw e;
			}
		}
		return data_sql;
	}
	
	public Intent findTwitterClient() {
	       // Prefixes are tried in this order, and the first prefix that matches any handler wins,
	       // so the order sets the preference.
	       final String[] twitterApps = {
	       "com.twitter.android",
	      "com.twidroid",
	      "com.handmark.tweetcaster",
	       "com.thedeck.android" };
	       Intent tweetIntent = new Intent();
	       tweetIntent.setType("text/plain");
	       final PackageManager packageManager = myContext.getPackageManager();
	       // Lists default-category activities that handle a text/plain intent.
	       List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent,
	         PackageManager.MATCH_DEFAULT_ONLY);

	       for (int i = 0; i < twitterApps.length; i++) {
	               for (ResolveInfo resolveInfo : list) {
	                       String p = resolveInfo.activityInfo.packageName;
	                       if (p != null && p.startsWith(twitterApps[i])) {
	                               // Pins the intent to the matched package.
	                               tweetIntent.setPackage(p);
	                               return tweetIntent;
	                       }
	               }
	       }
	       // Returns null when no handler matches any prefix.
	       return null;
	}
	
	/**
	 * Builds a text/plain intent pinned to a fixed package; the returned intent is never null.
	 */
	public Intent findWhatsApp() {
	       //Monta a Intent de compartilhamento para o WhatsApp
		
	       Intent WhatsAppIntent = new Intent();
	       WhatsAppIntent.setType("text/plain");
	       WhatsAppIntent.setPackage("com.whatsapp"); 
			       
		   if (WhatsAppIntent != null) {
	               return WhatsAppIntent;
	       } else  {
	            return null;
	       }
	}
	
	public boolean findMapsApp() {
	       //Verifica se algum aplicativo de mapas está instalado no dispositivo
		
	    final String[] mapApps = {
		  "com.waze",
	      "com.google.android.apps.maps",
	      };

	     PackageManager pm = myContext.getPackageManager();
		 int qtde = 0;
		 boolean existeApp = false;
		 // Lists every installed application, and each one whose package starts with a listed
		 // prefix is counted.
		 List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	     
	     for (int i = 0; i < mapApps.length; i++) {
	    	 for (ApplicationInfo packageInfo : packages) {
	               String p = packageInfo.packageName;
	               if (p != null && p.startsWith(mapApps[i])) {
	            	   qtde = qtde+1;
	               }
	    	 }
	     }
	     // Any match at all is enough to return true.
	     if (qtde > 0){
	    	 existeApp = true;
	     }
	     return existeApp;
	}
	
	public Intent findGmailClient() {
		// Asks for ACTION_SEND handlers of type "plain/text".
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		PackageManager pm = myContext.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
		ResolveInfo best = null;

		for (final ResolveInfo info : matches){
			Log.i("Teste", "Package Name: " + info.activityInfo.packageName);
			// The loop keeps the last match, found either by the fixed package name or by an
			// activity class name containing the lower-case substring.
			if (info.activityInfo.packageName.equals("com.google.android.gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		}

		if (best != null) {
			Log.i("Teste", "Best != null");
			// Targets that exact activity, so no chooser is needed.
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		}else{
			Log.i("Teste", "Best = null");
			// Returns null when no handler matches.
			emailIntent = null;
		}

		return emailIntent;
	}
	
	/**
	 * Returns the downloaded bytes, or null on any error.
	 */
	public byte[] getImage(String url) {
	       
	       // declare
	       URL imageUrl = null;
	       URLConnection ucon = null;
	        InputStream is = null;
	        BufferedInputStream bis = null;
	       ByteArrayBuffer baf = null;
	        
	       try {

	               if(url != ""){

	               // given
	               imageUrl = new URL(url);

	               // create
	               ucon = imageUrl.openConnection();

	               // initialize
	               is = ucon.getInputStream();
	               // Bytes are read one at a time through an 8192-byte buffer into a
	               // ByteArrayBuffer that starts at 500 and grows as needed.
	               bis = new BufferedInputStream(is, 8192);
	               baf = new ByteArrayBuffer(500);

	                int current = 0;
	               while ((current = bis.read()) != -1) {
	                    baf.append((byte) current);
	            }
	               
	               // The finally block still runs after this return and closes the stream.
	               return baf.toByteArray();

	               }

	       } catch (Exception e) {
	           // Any failure is logged and execution falls through to return null.
	           Log.i("ImageManager", "Error: " + e.toString());
	       } finally {
	           try {
	               // Only the underlying stream is closed.
	               if (is != null) is.close();
	           } catch (Exception e) {
	               Log.i("ImageManager", "Error: " + e.toString());
	           }
	       }

	       return null;

	}
	
	public void showToast(String message){
		// Shown with the constructor's context, using the long duration.
		Toast.makeText(myContext, message, Toast.LENGTH_LONG).show();
	}
}
