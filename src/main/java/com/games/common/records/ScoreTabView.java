/*
 * Shows one leaderboard tab as a list. Its adapter fetches records over the network when built,
 * parses the returned XML Document into entries, and renders each as an inflated row. Loading
 * first checks connectivity, then fetches on a background thread and hands the Document back
 * through a Handler, which fills the list and refreshes it. Failed or empty loads leave one
 * message row with an empty position, which the row view uses to drop numbering and the value
 * label.
 */
package com.games.common.records;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.games.common.AppResources;
import com.games.common.GamesActivity;
import com.games.common.activity.DataProvider;
import com.games.common.util.NetworkCheckTask;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScoreTabView extends ListView {

	/**
	 * Read only when rows are built after construction, so it is in place before any row needs it.
	 */
	String valueLabel = null;
	private ScoreAdapter adapter;

	public ScoreTabView(Context context, String gameId, String tab, String deviceId, String valueLabel) {
		super(context);
		// Creating the adapter starts the network load and shows a progress dialog right away.
		adapter = new ScoreAdapter(context, gameId, tab, deviceId);
		this.setAdapter(adapter);
		this.valueLabel = valueLabel;
		this.setBackgroundColor(Color.WHITE);
	}

	public ScoreAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Represents a row of the score screen
	 */
	private class ScoreRowView extends LinearLayout {

		public ScoreRowView(Context context, String position, String value,
				String name, boolean isSelected, String desc) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(AppResources.LayoutResources.highscores, this);

			TextView nameTextView = (TextView) findViewById(AppResources.ViewResources.name);
			TextView scoreTextView = (TextView) findViewById(AppResources.ViewResources.record);
			// An empty position marks a message row, which gets no number prefix; a ranked entry
			// becomes, for example, "3.  name".
			if (!"".equals(position)) {
				name = position + ".  " + name;
			}
			if (desc != null) {
				desc = desc.trim();
				// A trailing plus is dropped only when it is the first plus in the text: "120+"
				// becomes "120", while "1+2+" is left as is.
				try {
					if (desc.length() > 0
							&& desc.indexOf("+") == desc.length() - 1) {
						desc = desc.substring(0, desc.length() - 1);
					}
				} catch (Exception e) {
				}
			}
			// The label line is added only for ranked rows with a description; parsed rows always
			// carry a non-null description, possibly empty, and an empty one gets no label.
			if (ScoreTabView.this.valueLabel != null && desc != null && desc.length() > 0
					&& !"".equals(position)) {
				name = name + "\n" + ScoreTabView.this.valueLabel + " " + desc;
			}
			nameTextView.setText(name);
			scoreTextView.setText(value);
			// The player's own row is bold blue; all others are dark grey.
			if (isSelected) {
				nameTextView.setTypeface(Typeface.DEFAULT_BOLD);
				nameTextView.setTextColor(Color.BLUE);
				scoreTextView.setTypeface(Typeface.DEFAULT_BOLD);
				scoreTextView.setTextColor(Color.BLUE);
			} else {
				nameTextView.setTextColor(Color.DKGRAY);
				scoreTextView.setTextColor(Color.DKGRAY);
			}

		}

	}

	/**
	 * Text for one list row. Message rows use an empty position and value and a null description.
	 */
	private class ScoreEntry {
		private boolean isHighlighted = false;
		String name, position, value, description;

		public ScoreEntry(String position, String name, String value,
				String description) {
			this.position = position;
			this.name = name;
			this.value = value;
			this.description = description;
		}

		public ScoreEntry(String position, String name, String value,
				String description, boolean isSelected) {
			this.position = position;
			this.name = name;
			this.value = value;
			this.description = description;
			this.isHighlighted = isSelected;
		}

		public String getValue() {
			return value;
		}

		public String getPosition() {
			return this.position;
		}

		public String getUsername() {
			return this.name;
		}

		public boolean isHighlighted() {
			return isHighlighted;
		}

		public String getDescription() {
			return description;
		}

	}

	public class ScoreAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Position of the selected record; stays 0 until one is parsed.
		 */
		private int userRank = 0;

		ArrayList<ScoreEntry> entries = new ArrayList<ScoreEntry>();

		public ScoreAdapter(Context context, String gameId, String tab,
				String deviceId) {
			this.context = context;
			loadScores(gameId, tab, deviceId);

		}

		private void loadScores(String gameId, String tab, String deviceId) {
			// The device id, game id and tab go to RecordClient, which the fetch thread then calls.
			final RecordClient client = new RecordClient(deviceId, gameId, tab);
			final ProgressDialog progress = ProgressDialog
					.show(context,
							"",
							context.getResources()
									.getString(
											AppResources
													.StringResources.wait_for_service_reply),
							true);
			
			new NetworkCheckTask(context) {
				
				@Override
				public void onResult(boolean result) {
					if (result) {
						// No fetch starts while the host activity is finishing; an error row is
						// added instead.
						if (!((GamesActivity) DataProvider.getInstance()
								.getCallbacks()).isFinishing()) {
							// The handler cancels the progress dialog, fills entries from the
							// Document or adds an error row, then calls notifyDataSetChanged. The
							// cancel is wrapped so a failure there cannot stop the list from being
							// filled.
							new ScoreSubmitThread(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									try {
										progress.cancel();
									} catch (Exception e1) {
									}
									if (msg.obj != null) {
										Document doc = (Document) msg.obj;
										parseScores(doc);
									} else {
										addErrorEntry();
									}
									notifyDataSetChanged();
								};
							}, client).start();
						} else {
							addErrorEntry();
							notifyDataSetChanged();
							try {
								progress.cancel();
							} catch (Exception e) {
							}
						}
					} else {
						addErrorEntry();
						notifyDataSetChanged();
						try {
							progress.cancel();
						} catch (Exception e) {
						}
					}
				}
			}.execute("");
			
		}

		private void addErrorEntry() {
			ScoreEntry entry = new ScoreEntry("", context.getResources()
					.getString(
							AppResources.StringResources.could_not_retrieve_scores),
					"", null);
			entries.add(entry);
		}

		/**
		 * Expects each record element to hold position, username (with a "selected" attribute) and
		 * recordvalue children; only the description and the username text may be missing.
		 * Whitespace around the user name is trimmed before storing.
		 */
		private void parseScores(Document doc) {

			NodeList records = doc.getElementsByTagName("record");
			for (int i = 0; i < records.getLength(); i++) {
				Node record = records.item(i);
				if (record instanceof Element) {
					Element recordElement = (Element) record;

					String position = "";
					Node positionNode = recordElement.getElementsByTagName(
							"position").item(0);
					if (positionNode.getFirstChild() != null) {
						position = positionNode.getFirstChild().getNodeValue();
					}

					String user = "";
					Node userNode = recordElement.getElementsByTagName(
							"username").item(0);
					if (userNode != null && userNode.getFirstChild() != null) {
						user = userNode.getFirstChild().getNodeValue();
					}
					// new Boolean gives true only for the text "true" in any letter case; anything
					// else is false.
					boolean isSelected = new Boolean(userNode.getAttributes()
							.getNamedItem("selected").getNodeValue());

					String value = "";
					Node valueNode = recordElement.getElementsByTagName(
							"recordvalue").item(0);
					if (valueNode.getFirstChild() != null) {
						value = valueNode.getFirstChild().getNodeValue();
					}

					String description = "";
					Node descriptionNode = recordElement.getElementsByTagName(
							"description").item(0);
					if (descriptionNode != null
							&& descriptionNode.getFirstChild() != null) {
						description = descriptionNode.getFirstChild()
								.getNodeValue();
					}
					ScoreEntry entry = new ScoreEntry(position, user.trim(),
							value, description, isSelected);
					entries.add(entry);
					if (isSelected) {
						// If several records are selected, the last one sets the rank; a
						// non-numeric position throws NumberFormatException.
						userRank = Integer.parseInt(position);
					}
				}
			}

			// When no record was parsed, a single no-records message row is shown instead.
			if (entries.size() == 0) {
				ScoreEntry entry = new ScoreEntry("", context.getResources()
						.getString(AppResources.StringResources.no_records_yet),
						"", null);
				entries.add(entry);

			}
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		/**
		 * Returns the index itself rather than the entry.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getUserRank() {
			return userRank;
		}

		/**
		 * A new row is inflated on every call; the recycled view v is not reused.
		 */
		@Override
		public View getView(int position, View v, ViewGroup vg) {
			return new ScoreRowView(context, entries.get(position).getPosition(),
					entries.get(position).getValue(), entries.get(position).getUsername(),
					entries.get(position).isHighlighted(), entries.get(position)
							.getDescription());
		}
	}

}
