/*
 * Handles one gesture at a time. onTouchEvent maps each touch point to a cell with cellAt, appends
 * it through addCell to both the ordered pattern list and the selected grid, and reports each
 * stage to the listener. onDraw reads those two structures and the last touch point. clearPattern
 * resets them and the display mode, and every touch down calls it first.
 */
package com.talrotra.videoplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. A touch down on a cell starts a pattern, moves add the cells they cross and
 * lifting completes it. In correct mode 1 the listener is told the pattern is correct after it is
 * completed, unless the listener has set DisplayMode.Wrong; in mode 0 never.
 */
public class PatternView extends View {
	private static final int SIZE = 3;
	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	/**
	 * Mirrors pattern as a grid, so checking whether a cell is taken is a single lookup; the two
	 * must always change together.
	 */
	private final boolean[][] selected = new boolean[SIZE][SIZE];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private int correctMode = 0;
	private boolean drawing = false;
	/**
	 * The last touch point of any event, used for the line from the last cell to the finger.
	 */
	private float touchX;
	private float touchY;

	public PatternView(Context context) {
		super(context);
	}

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setCorrectMode(int correctMode) {
		this.correctMode = correctMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] row : selected) {
			java.util.Arrays.fill(row, false);
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float centerX(int column) {
		return getWidth() * (column + 0.5f) / SIZE;
	}

	private float centerY(int row) {
		return getHeight() * (row + 0.5f) / SIZE;
	}

	private float radius() {
		// A ninth of the smaller side. A 300 by 300 view gives centres at 50, 150 and 250, a
		// radius of 33.3, dots of radius 16.7, links 11.1 wide and a touch area of 50 around each
		// centre.
		return Math.min(getWidth(), getHeight()) / (SIZE * 3f);
	}

	/**
	 * The cell whose circle holds the point, or null.
	 */
	private PatternCell cellAt(float x, float y) {
		// Example in a 300 by 300 view: a touch at (120, 40) gives column 1 and row 0. The centre
		// (150, 50) is 31.6 away, inside 50, so cell (0, 1) is hit. The int cast truncates toward
		// zero, so a point just outside the left or top edge maps to index 0 and is then judged by
		// its distance.
		int column = (int) (x * SIZE / getWidth());
		int row = (int) (y * SIZE / getHeight());
		if (row < 0 || row >= SIZE || column < 0 || column >= SIZE
				|| Math.hypot(x - centerX(column), y - centerY(row)) > radius() * 1.5) {
			return null;
		}
		return new PatternCell(row, column);
	}

	private void addCell(PatternCell cell) {
		if (!pattern.isEmpty()) {
			// A line between two cells that passes over a third one's centre crosses it.
			PatternCell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Both steps are even only for a straight or diagonal jump over one cell. (0,0) to
			// (2,2) adds (1,1) first, (0,0) to (0,2) adds (0,1), and (0,0) to (1,2) adds nothing.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				PatternCell middle = new PatternCell(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!selected[middle.getRow()][middle.getColumn()]) {
					selected[middle.getRow()][middle.getColumn()] = true;
					pattern.add(middle);
				}
			}
		}
		selected[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// This also resets displayMode to Correct. A touch down outside every cell leaves
				// drawing false, so the rest of the gesture is ignored.
				clearPattern();
				PatternCell first = cellAt(touchX, touchY);
				if (first != null) {
					drawing = true;
					addCell(first);
					if (listener != null) {
						listener.onPatternStarted(pattern);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					// Walks the batched historical points oldest first and the current point last,
					// so cells join in the order the finger met them.
					for (int i = 0; i <= event.getHistorySize(); i++) {
						boolean current = i == event.getHistorySize();
						PatternCell cell = cellAt(current ? touchX : event.getHistoricalX(i),
								current ? touchY : event.getHistoricalY(i));
						if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
							addCell(cell);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing) {
					drawing = false;
					if (listener != null) {
						// A copy is passed, so the listener keeps these cells after the next touch
						// down clears the list; onPatternStarted gets the live list instead.
						listener.onPatternCompleted(new ArrayList<PatternCell>(pattern));
						if (correctMode == 1 && displayMode != DisplayMode.Wrong) {
							listener.onPatternCorrect();
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (drawing) {
					drawing = false;
					clearPattern();
					if (listener != null) {
						listener.onPatternCancelled();
					}
				}
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = displayMode == DisplayMode.Wrong ? Color.rgb(229, 57, 53) : Color.rgb(67, 160, 71);
		paint.setStrokeWidth(radius() / 3);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			PatternCell from = pattern.get(i - 1);
			PatternCell to = pattern.get(i);
			canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()), centerY(to.getRow()), paint);
		}
		if (drawing && !pattern.isEmpty()) {
			PatternCell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, paint);
		}
		for (int row = 0; row < SIZE; row++) {
			for (int column = 0; column < SIZE; column++) {
				paint.setColor(selected[row][column] ? color : Color.LTGRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius() / 2, paint);
			}
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface PatternListener {
		void onPatternStarted(List<PatternCell> pattern);

		void onPatternCompleted(List<PatternCell> pattern);

		void onPatternCorrect();

		void onPatternCancelled();
	}

	/**
	 * One cell of the grid.
	 */
	public static class PatternCell {
		private final int row;
		private final int column;

		public PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}
}
