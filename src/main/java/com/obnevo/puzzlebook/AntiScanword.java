package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectSubType;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AntiScanword extends AmericanScanword
{
	private float _mscale;
	private AngleVector mClickPosition = new AngleVector();

	public AntiScanword(AngleSurfaceView parent, Context context, PageScreen pageScreen,
			PageObjectElement element)
	{
		super(parent, context, pageScreen, element);
		for (int y = 0; y < Rows; y++)
		{
			for (int x = 0; x < Colls; x++)
			{
				// 6 - дырка в сетке, 0 - пустая клетка
				TileMatrix[x][y] = Grid.mInitData[x][y] == '\u0001'?6:0; 
			}
		}
		if (element.sub_type == null) element.sub_type = PageObjectSubType.antiScanwordBase;
		if (element.sub_type == PageObjectSubType.antiScanwordClassicGrid) setClueNumbers();
	}
	
	@Override
	public void renderTex(Paint paint, Canvas canvas, float offsetX,
			float offsetY, float boxW, float boxH, float offsetQX,
			float offsetQY, float offsetQH) {
		float scale = Math.min(boxH / _h, boxW / _w);
		float cellSize = 64 * scale;

		renderCells(paint, canvas, offsetX, offsetY, cellSize, scale);
		if (mSett.sub_type == PageObjectSubType.antiScanwordBase)
			renderText(paint, canvas, offsetX, offsetY, cellSize, scale);
		if (Grid.mKeywordChars != null)
			renderKeywordText(paint, canvas, offsetX, offsetY, cellSize, scale);
		
		renderQuest(paint, canvas, offsetQX, offsetQY, offsetQH);
		if (isDone()) renderLetters(paint, canvas, offsetX, offsetY, cellSize, scale);
	}
	
	private void renderCells(Paint paint, Canvas canvas, float offsetX,
			float offsetY, float cellSize, float scale) {
		Paint strokePaint = new Paint();
		strokePaint.setColor(mSett.cell_border_color.getColor());
		float strokeSize = (float)Math.floor(mSett.grid_stroke_size*scale);
		if (strokeSize < 1) strokeSize = 1;  
		float halfOfStroke = strokeSize / 2; 
		strokePaint.setStrokeWidth(strokeSize);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
		Bitmap headerBackground = null;
		if (mSett.header_image!=null){
			headerBackground = DBUtil.readMemoryFriendlyBitmap((DBUtil.DataPath + _parent.Magazine.id + "/" + mSett.header_image), true);		
		}
		
		//фон клеток - пустая и заполненная
		//контур клеток
		Paint pa = new Paint();
		ElementColor headerColor = mSett.header_color;
		pa.setColor(Color.argb(headerColor.a, headerColor.r, headerColor.g, headerColor.b));
		for (int y = 0; y < Rows; y++)
		{
			float sy = offsetY + y * cellSize;
			for (int x = 0; x < Colls; x++)
			{
				float sx = offsetX + x * cellSize;
				fillPaint.setColor(mSett.cell_color.getColor());
				
				//и фоновый цвет
				if (TileMatrix[x][y]==1 || TileMatrix[x][y]==3 )
					fillPaint.setColor(mSett.header_color.getColor());
				else if(TileMatrix[x][y]==6)
					fillPaint.setColor(mSett.hole_color.getColor());
				
				canvas.drawRect(sx, sy, sx + cellSize, sy + cellSize, fillPaint);
				if (TileMatrix[x][y]!=6){
					canvas.drawRect(sx, sy, sx + cellSize, sy + cellSize, strokePaint);
				}else if(headerBackground!=null){
					canvas.drawBitmap(headerBackground, 
							new android.graphics.Rect(0, 0,headerBackground.getWidth(), headerBackground.getHeight()), 
							new RectF(sx+halfOfStroke, sy+halfOfStroke, sx + cellSize-halfOfStroke, sy + cellSize-halfOfStroke),
							paint);
				}
			}
		}
		
		//пробегаемся по словам и выделяем цветом ячейки под них
		for(ScanItem item : _scanWords){
			float wY = offsetY + item.HY * cellSize ;
			float wX = offsetX + item.HX * cellSize ;			
			if ((item.HW > 1 || item.HH > 1) ) {
				float wW = ((float)item.HW) * cellSize  ;
				float wH = ((float)item.HH) * cellSize  ;
				fillPaint.setColor(mSett.cell_color.getColor());
				canvas.drawRect(wX + halfOfStroke, wY + halfOfStroke, wX + wW - halfOfStroke, wY + wH - halfOfStroke, fillPaint);
				fillPaint.setColor(mSett.header_color.getColor());
				canvas.drawRect(wX+halfOfStroke, wY+halfOfStroke, wX + wW - halfOfStroke, wY + wH - halfOfStroke, fillPaint);
			}
		}
		
		renderBorders(cellSize, offsetX, offsetY, scale, canvas);
		renderDividers(cellSize, offsetX, offsetY, scale, canvas, strokePaint);
		
	}



	private void renderLetters(Paint paint, Canvas canvas, float offsetX,
			float offsetY, float cellSize, float scale) {
		paint.setColor(mSett.text_color.getColor());
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER); 
		paint.setTextScaleX(1f);
		paint.setTypeface(Game.mDefaultCrossFontTypeFace);
		float textSize = 0.6f*cellSize;
		paint.setTextSize(textSize);
		
		for (int y = 0; y < Rows; y++)
		{
			float sy = offsetY + y * cellSize;
			for (int x = 0; x < Colls; x++)
			{
				float sx = offsetX + x * cellSize;
				if (CharMatrix[x][y]!=0){
					canvas.drawText((CharMatrix[x][y] +""), cellSize/2 + sx, cellSize/2 + textSize/2+ sy - 4*scale, paint);
				}
			}
		}
	}

	private void renderQuest(Paint paint, Canvas canvas, float scale,
			float offsetX, float offsetY) {
		
		TextElement qr = mSett.quest;
		if (qr.x == -1 || qr.y == -1 || qr.width == -1 || qr.height == -1 || qr.cols_count<1) return;
		
	paint.setStyle( Paint.Style.FILL );
		paint.setAntiAlias( true );
		paint.setTextAlign(Paint.Align.LEFT); 
		paint.setTextScaleX(1);
		paint.setFakeBoldText(false);
		
		paint.setTypeface(Typeface.create( mSett.quest.font, 0));
		paint.setColor(mSett.quest.color.getColor() );
		paint.setSubpixelText( true );
		paint.setLinearText( true );		
		paint.setFlags(paint.getFlags()|Paint.LINEAR_TEXT_FLAG);
		paint.setTextSize( mSett.quest.size );
		
		float x = mSett.quest.x * scale - offsetX;
		float y = mSett.quest.y * scale - offsetY;
		String colorCode = Integer.toHexString(mSett.quest.color.getColor());
		String completeColor = Integer.toHexString(mSett.quest_color_complete.getColor());
		
		String hor = "",  vert = "";
		//подготовка списков с вопросами
		//ГОРИЗОНТАЛЬ
		if (mSett.sub_type==PageObjectSubType.antiScanwordBase)
		{
			for(int row = 0 ; row < Rows; row++)
			{
				String buffer = "";
				for(ScanItem sw : _scanWords){
					if (sw != null && sw.Data != null && sw.Data.description != null && sw.Horizontal && sw.Y == row){
						buffer += "\\c" + (sw.IsFixed?completeColor:colorCode) + sw.Data.description+ "\\c. " + (mSett.one_clue_per_row?"\\n":"");
					}
				}
				if (buffer.length()>0){
					hor += "\\b" + (row+1) + ".\\b\\s" + buffer;
				}
			}
			
			//ВЕРТИКАЛЬ
			for(int col = 0; col < Colls; col++)
			{
				String buffer = "";
				for(ScanItem sw : _scanWords){
					if (sw != null && sw.Data != null && sw.Data.description != null && !sw.Horizontal && sw.X == col){
						buffer += "\\c" + (sw.IsFixed?completeColor:colorCode) + sw.Data.description+ "\\c. "+ (mSett.one_clue_per_row?"\\n":"");
					}
				}
				if (buffer.length()>0){
					vert += "\\b" + (col+1) + ".\\b\\s" + buffer;
				}
			}
		}
		else if (mSett.sub_type==PageObjectSubType.antiScanwordClassicGrid)
		{
			String delimiterColorCode = Integer.toHexString(mSett.delimiter_color.getColor());
			
			ArrayList<ScanItem> hs = new ArrayList<ScanItem>();
			ArrayList<ScanItem> vs = new ArrayList<ScanItem>();
			for(ScanItem sw: _scanWords){
				if (sw != null && sw.Data != null && sw.Data.description != null){
					if (sw.Horizontal) hs.add(sw);
					else vs.add(sw);
				}
			}
			if (mSett.hide_horizontal_numbers)
			{
				Collections.sort(hs,new Comparator<ScanItem>() {
					@Override
					public int compare(ScanItem lhs, ScanItem rhs) { 
						return compareClueText(lhs, rhs);
					} 
					public int compareClueText(ScanItem lhs, ScanItem rhs) { 
						if(lhs == null || rhs == null) return 0;
						return lhs.Data.description.compareTo(rhs.Data.description);
					} 
				});
			}
			for(ScanItem sw: hs){
				hor +=  ( hor.equals("") ? "":" ") + "\\c" + (sw.IsFixed?completeColor:colorCode) + sw.Data.description+
						"\\c" +(mSett.hide_horizontal_numbers?"\\c"+delimiterColorCode+mSett.char_delim+"\\c":"")+(mSett.one_clue_per_row?"\\n":"");
			}
			if (mSett.hide_vertical_numbers)
			{
				Collections.sort(vs,new Comparator<ScanItem>() {
					@Override
					public int compare(ScanItem lhs, ScanItem rhs) { 
						return compareClueText(lhs, rhs);
					} 
					public int compareClueText(ScanItem lhs, ScanItem rhs) { 
						if(lhs == null || rhs == null) return 0;
						return lhs.Data.description.compareTo(rhs.Data.description);
					} 
				});
			}
			for(ScanItem sw: vs){
				vert +=  (vert.equals("")?"":" ") + "\\c" + (sw.IsFixed?completeColor:colorCode)+ sw.Data.description+
						"\\c" +(mSett.hide_vertical_numbers?"\\c"+delimiterColorCode+mSett.char_delim+"\\c":"")+(mSett.one_clue_per_row?"\\n":"");
			}
		}
		
		
		ArrayList<TextItem> textItems = new ArrayList<TextItem>();
		textItems.addAll(TextHelper.parse(mSett.quest_hor_header));
		textItems.addAll(TextHelper.parse(hor));
		textItems.addAll(TextHelper.parse(mSett.quest_ver_header));
		textItems.addAll(TextHelper.parse(vert));
		
		canvas.save();
		canvas.scale(scale, scale, x, y);
		ArrayList<ImposeItem> items = TextHelper.impose(mSett.quest, textItems, paint);
		TextHelper.render(mSett.quest, items, paint, canvas, x, y);
		canvas.restore();
	}
	
	@Override
	protected void renderText(Paint paint, Canvas canvas, float offsetX,
			float offsetY, float cellSize, float scale) {
		paint.setColor(mSett.header_text_color.getColor());
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT); 
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize((cellSize/2) * mSett.text_scale); 
		
		for( int x = 0; x < Colls; x++)
		{
			float sy = - cellSize ;
			float sx = x * cellSize;
			canvas.drawText((x + 1) +"", cellSize/2 + sx + offsetX, cellSize/2 + paint.getTextSize()/2+ sy + offsetY  - 4*scale, paint);
		}
		for( int y = 0; y < Rows; y++)
		{
			float sy = y * cellSize + cellSize/2;
			String s = y+1 + "";
			float sx = - cellSize + cellSize/2 - paint.measureText(s)/2;
			canvas.drawText((y+1) +"", sx + offsetX, sy + paint.getTextSize()/2 + offsetY  - 4*scale, paint);
		}
	}
	
	protected void renderKeywordText(Paint paint, Canvas canvas, float offsetX,
			float offsetY, float cellSize, float scale) {
		paint.setColor(isDone()?Color.argb(70, 0, 0, 0):Color.BLACK);
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT); 
		paint.setTextScaleX(0.75f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		paint.setTextSize((int) (cellSize / 3f));
		float yOff = paint.getTextSize() - 2;
		for( int y = 0; y < Rows; y++)
		{
			float sy = y * cellSize + yOff;
			for( int x = 0; x < Colls; x++)
			{
				float sx = x * cellSize  + 4*scale;
				if (Grid.mKeywordChars[x][y]!=null){
					canvas.drawText(Grid.mKeywordChars[x][y] + "", sx + offsetX, sy + offsetY, paint);
				}
			}
		}
	}
	
//обработка активации и выделения слов
	
	@Override
	protected void doClick(int xPixy, int yPixy)
	{
		if (TileMatrix == null) return;
		_prevCursorX = CursorX;
		_prevCursorY = CursorY;
					
		CursorX = (int)(xPixy/64f);
		CursorY = (int)(yPixy/64f);
		
		if (CursorX < 0) CursorX = 0;
		if (CursorY < 0) CursorY = 0;
		if (CursorX >= Colls) CursorX = Colls - 1;
		if (CursorY >= Rows) CursorY = Rows - 1;

		
		//0 . забиваем слова
		ScanItem HW = null, VW = null;
		ScanItem[] wr = findWordsAmerican(CursorX, CursorY);
		if (wr!=null){
			HW = wr[0];
			VW = wr[1];
		}

		_selectedWord = HW==null?VW:HW;
		
		//1 . переключаем режим ввода
		boolean selectH =selectHorizontal; 
		if (_prevCursorY != CursorY || _prevCursorX != CursorX) selectH = selectHorizontal; else selectH = !selectHorizontal;
		if ( !doSelect( selectH))
			doSelect(!selectHorizontal);
		//2. поправляем выбор клетки, если попали пальцем в промежуток
		if ((TileMatrix[CursorX][CursorY] == 1 || TileMatrix[CursorX][CursorY] == 3) && 
				(_prevCursorX == CursorX || _prevCursorY == CursorY)){
			
			CursorX = _prevCursorX; 
			CursorY = _prevCursorY;
		}
		
		//2.5 корректируем выбор клетки, экрпериментально для пустых клеток то вправо то вниз
		if (TileMatrix[CursorX][CursorY]!=0){
			if (selectHorizontal)
			{
				for( int x = CursorX; x < Colls ; x++ ){
					if (TileMatrix[x][CursorY]==0 || TileMatrix[x][CursorY]==2){
						CursorX = x;
						break;
					}
				}
				for( int x = CursorX; x >= 0 ; x-- ){
					if (TileMatrix[x][CursorY]==0 || TileMatrix[x][CursorY]==2){
						CursorX = x;
						break;
					}
				}
			}
			else
			{
				for( int y = CursorY; y < Rows ; y++ ){
					if (TileMatrix[CursorX][y]==0 || TileMatrix[CursorX][y]==2){
						CursorY = y;
						break;
					}
				}
				for( int y = CursorY; y >= 0 ; y-- ){
					if (TileMatrix[CursorX][y]==0 || TileMatrix[CursorX][y]==2){
						CursorY = y;
						break;
					}
				}
			}
		}
		
		if (_selectedWord==null) SelectWord();
	}

}
