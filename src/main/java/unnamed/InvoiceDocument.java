/*
 * Models one invoice or cost document and, on the static sharedInstance, the document lists'
 * filter. Its item rows are not kept in the object: they live in the shared
 * AppController.defaultInstance.documentItems list. Every item method scans that list and acts
 * only on rows whose GroupId equals this document's GroupId. assignNewGroupId picks a fresh group
 * id at construction and in clone, and clone also copies the group's rows under the new id. Rows
 * are marked removed with a negative status and later deleted by cleanupItems, while applyRecord
 * fills type, numbering, currency and bank fields from InvoiceDefaults.
 */
package unnamed;

import java.util.ArrayList;
import com.dradavex.pl.AppController;
import com.dradavex.pl.DictionaryLoader;

public class InvoiceDocument implements Cloneable
{
	/**
	 * The one instance built at class load, and its constructor reads
	 * AppController.defaultInstance, so that instance must exist before this class is first used.
	 */
	public static InvoiceDocument sharedInstance = new InvoiceDocument();

	/**
	 * Ties rows of the shared AppController.defaultInstance.documentItems list to this document.
	 * Below 1, every item method treats the document as having no rows.
	 */
	public int GroupId; // ID dla rzędów al.tabeli
	
	// The document lists' filter (AppController.showFilterDialog), kept on sharedInstance: the
	// issue and sale date ranges, type, status, label, search text, net and gross ranges, pay
	// type and the totals options.
	public String filterIssueDateFrom="";
	public String filterIssueDateTo="";
	public String filterSaleDateFrom="";
	public String filterSaleDateTo="";
	public String filterType="";
	public int filterStatus;
	public int filterLabel;
	public String filterSearch="";
	public double filterNetFrom;
	public double filterNetTo;
	public double filterGrossFrom;
	public double filterGrossTo;
	public int filterPayType;
	public boolean filterSummary;
	public boolean filterSummaryNoProforma;
	public boolean filterSummaryNoStatus05;
	// The customer and the product whose documents the lists show (0: all).
	public int filterCustomerId;
	public int filterProductId;
	// The server id, 0 for a new document. Most fields below hold a column of the invoices
	// script (RecordController.parseInvoice reads them, InvoiceEditFragment sends them).
	public int documentId;
	public String languageCodes="";
	public int correctedId;
	
	/**
	 * applyRecord treats 1 or more as a cost and anything lower as a sale.
	 */
	public int buyFlag;
	public int definitionFlag;
	public int ownBanksFlag;
	public String issuePlace="";
	public String costDescription="";
	public String costType="";
	public int carId;
	
	/**
	 * cleanupItems checks this for "+KOR" and "+KOR2" to decide whether to run expandGroup
	 * afterwards.
	 */
	public String documentTypeCode="";	// typ rekordu
	public String documentTitle="";
	public int customer1Id;
	public String customer1Name="";
	public String customer1Street="";
	public String customer1PostCode="";
	public String customer1City="";
	public String customer1TaxId="";
	public String customer1EuTaxId="";
	public String customer1TraId="";
	public String customer1KrsId="";
	public int customer2Id;
	public String customer2Name="";
	public String customer2Street="";
	public String customer2PostCode="";
	public String customer2City="";
	public String customer2TaxId="";
	public String customer2EuTaxId="";
	public String customer2TraId="";
	public String customer2KrsId="";
	public String issueDate="";
	public String salesDate="";
	public String salesDateFlag="";
	public String salesDate2="";
	public String dueDate="";
	public String paidDate="";
	public String currencyRateDate="";
	/**
	 * applyRecord fills this, and for an id of 1 or more the three label fields below, from the
	 * defaults' bankDefStd for a sale, and sets it to 0 for a cost.
	 */
	public int stdBankAccountId;
	public String stdBankName="";
	public String stdBankAccount="";
	public String stdBankSwift="";
	public int vatBankAccountId;
	public String vatBankName="";
	public String vatBankAccount="";
	public String vatBankSwift="";
	public int payTypeId;
	public String issuerName="";
	public String receiverName="";
	/**
	 * expandGroup sets this to 0 both when it expands and when the group has no rows.
	 */
	public double paidAmount;
	public double totalNetValue;
	public double totalGrossValue;
	public String currencyCode="";	// kod waluty
	public String currencyTable="";
	public double currencyRate;
	public int numberSeriesId;
	public int numberCounter;
	public String documentNumber="";
	public String publicNotes="";
	public String privateNotes="";
	public int documentStatus;
	public int documentLabelId;
	public int dwksFlag;
	public int nuptFlag;
	public int v7rtTypeId;
	public String importCode="";		// kod specjalnej ceny (WNT/IUP/IUS/I28/PVRN)
	public String importName="";		// tekstowa reprezentacja kodu specjalnego ceny
	/**
	 * resolveImport turns these flags into importCode and importName. setImportFlags turns
	 * importCode back into them and leaves at most one set.
	 */
	public int flagPvrn;
	public int flagWnt;
	public int flagIus;
	public int flagI28;
	public int flagIup;

	public int	receiptInvoiceFlag;
	public int	fromProformaId;
	public int	splitPaymentFlag;
	public int	noVatDeductionFlag;
	public double weightNet;
	public double weightGross;
	public String extraFieldsHex="";
	public String correctionReason="";
	public int accschFlag;
	public int accpowFlag;
	public int autoSendFc;
	public int autoSendFq;
	public String autoSendEmail="";
	public String autoSendMessage="";
	/**
	 * At 1 or more, addItem marks each new row as a gross-price row.
	 */
	public int grossPrices;
	public String FooterNote="";


	public InvoiceDocument()
	{
		// Besides picking one more than the largest group id now in the shared list, this runs
		// clearFilter. So a new object starts with its status, label and pay type filters at -1
		// rather than 0.
		assignNewGroupId();
	}
	
	/**
	 * Deletes every row of this group outright, whatever its status, and leaves the document's own
	 * fields untouched.
	 */
	public void removeGroupItems()
	{
		int i=0;
		int n=AppController.defaultInstance.documentItems.size();
		
		for (int j=0; j<n; j++)
		{
			try
			{
				// The loop runs once per row counted at the start, and i advances only past kept
				// rows, because a removal shifts the next row into slot i. A group id below 1
				// removes nothing.
				if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId ) AppController.defaultInstance.documentItems.remove(i);
				else i++;
			}
			catch( Exception e ) {}
		}
	}

	public void copyFrom( InvoiceDocument item )
	{
		try
		{
			// GroupId is set before the reflective copy, so even if copyFields fails, the two
			// objects then address the same rows in the shared list.
			GroupId=item.GroupId;
			
			AppController.copyFields(item, this);
		}
		catch (IllegalAccessException | NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Object clone()
	{
		InvoiceDocument v=new InvoiceDocument();
		
		try
		{
			int oldGroupId=GroupId;

			// The shallow copy then gets a fresh group id, and assignNewGroupId also runs
			// clearFilter on it, so the copy loses the filter fields reset there while keeping all
			// others.
			v=( (InvoiceDocument)super.clone() );
			
			int newGroupId=v.assignNewGroupId();			
			
			// The new id is the list maximum plus one, so it can equal the old id only when the
			// original's rows are absent from the list; in that case no rows are duplicated.
			if( oldGroupId>=1 && newGroupId>=1 && newGroupId!=oldGroupId )
			{
				// The size is read before appending, so the duplicated rows are not visited again
				// by this loop.
				int n=AppController.defaultInstance.documentItems.size();
				
				for (int i = 0; i < n; i++)
				{
					if( AppController.defaultInstance.documentItems.get(i).GroupId == oldGroupId )
					{
						DocumentItem item=new DocumentItem();
					
						// Each copy is a clone of the original row with only GroupId changed,
						// appended at the end. So the copied rows keep their sequence numbers,
						// statuses and relative order.
						item = (DocumentItem)AppController.defaultInstance.documentItems.get(i).clone();
						item.GroupId = newGroupId;
						AppController.defaultInstance.documentItems.add(item);
					}
				}
			}
		}
		catch (CloneNotSupportedException e)
		{
			// Callers get null when the shallow copy fails.
			v = null;
			e.printStackTrace();
		}
		
		return v;
	}
	
	/**
	 * With group rows of status 0, 0 and -1, countItems(true) gives 2 and countItems(false) gives
	 * 3.
	 */
	public int countItems( boolean filterByStatus )
	{
		int numItems=0;
		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId )
			{
				int status=AppController.defaultInstance.documentItems.get(i).status;
				
				// Rows marked with a negative status are removed rows, and they are counted only
				// when filterByStatus is false.
				if( (filterByStatus && status>=0) || (filterByStatus==false) ) numItems++;
			}
		}
		return numItems;
	}
	

	public void applyRecord( InvoiceDefaults data )
	{
		if( buyFlag>=1 )
		{
			// A cost (buyFlag of 1 or more) takes the cost type and title, and its number, counter,
			// place and both bank account ids are reset. The bank names, accounts and swifts keep
			// their previous values.
			documentTypeCode=data.type2c;
			documentTitle=data.title2c;
			
			documentNumber="";
			numberCounter=0;
			
			issuePlace="";

			// Both branches copy the same four currency fields.
			currencyCode=data.currency;
			currencyTable=data.currtab;
			
			currencyRateDate=data.currdt;
			currencyRate=data.currval;

			stdBankAccountId=0;
			vatBankAccountId=0;
		}
		else
		{
			// A sale takes the sales type and title, and its number, counter and place come from
			// the defaults instead of being cleared.
			documentTypeCode=data.type2s;
			documentTitle=data.title2s;
			
			documentNumber=data.nrdoc;
			numberCounter=data.nrx;
			
			issuePlace=data.place;
	
			currencyCode=data.currency;
			currencyTable=data.currtab;
			
			currencyRateDate=data.currdt;
			currencyRate=data.currval;

			stdBankAccountId=data.bankDefStd;
			// The labels are refreshed only for an index of 1 or more. Otherwise the previous
			// labels stay.
			if( stdBankAccountId>=1 )
			{
				stdBankName=DictionaryLoader.instance.getAccountBankName(stdBankAccountId);
				stdBankAccount=DictionaryLoader.instance.getAccountNumber(stdBankAccountId);
				stdBankSwift=DictionaryLoader.instance.getAccountSwift(stdBankAccountId);
			}
	
			// The VAT account follows the same rule as the standard one: its id is always taken,
			// but its labels are refreshed only from 1 up.
			vatBankAccountId=data.bankDefVat;
			if( vatBankAccountId>=1 )
			{
				vatBankName=DictionaryLoader.instance.getAccountBankName(vatBankAccountId);
				vatBankAccount=DictionaryLoader.instance.getAccountNumber(vatBankAccountId);
				vatBankSwift=DictionaryLoader.instance.getAccountSwift(vatBankAccountId);
			}
		}
	}
	
	
	/**
	 * Returns the row objects themselves in list order, so edits to them change the document's
	 * rows. Adding to or removing from the returned list leaves the shared list as it was.
	 */
	public ArrayList<DocumentItem> getItems()
	{
		ArrayList<DocumentItem> arr=new ArrayList<DocumentItem>();
		
		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId ) arr.add( AppController.defaultInstance.documentItems.get(i) );
		}
		
		return arr;
	}
	
	
	public void resolveImport() // ustala wartości pól importCode i importName na podstawie flag flagWnt, flagIus, flagI28, flagIup, flagPvrn
	{
		// The first set flag wins, in the order WNT, IUS, I28, IUP, PVRN. When no flag is set,
		// importCode stays null and that null is passed to the lookup.
		importCode=null;
		
		if( flagWnt>=1 ) importCode="WNT";
		else if( flagIus>=1 ) importCode="IUS";
		else if( flagI28>=1 ) importCode="I28";
		else if( flagIup>=1 ) importCode="IUP";
		else if( flagPvrn>=1 ) importCode="PVRN";
		
		// importName is replaced on every call, including when no flag is set.
		int unitId = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.imports_, importCode);
		importName=DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.imports_, unitId);
	}

	public void setImportFlags() // ustawia flagi flagWnt, flagIus, flagI28, flagIup, flagPvrn na podstawie importCode
	{
		flagWnt=0;
		flagIus=0;
		flagI28=0;
		flagIup=0;
		flagPvrn=0;
		
		// Matching ignores surrounding spaces and letter case. An unknown or empty code leaves all
		// five flags at 0.
		String code=FormatUtils.defaultInstance.trimOrEmpty(importCode).toUpperCase();
		
		// Together with resolveImport this gives a round trip: an importCode of " wnt " sets
		// flagWnt, and resolveImport then writes "WNT" back.
		if( code.equals("WNT") ) flagWnt=1;
		else if( code.equals("IUS") ) flagIus=1;
		else if( code.equals("I28") ) flagI28=1;
		else if( code.equals("IUP") ) flagIup=1;
		else if( code.equals("PVRN") ) flagPvrn=1;
	}
	

	public int indexOfItem( int seq ) // zwraca indeks pozycji zamówienia
	{
		int idx=-1;

		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId && idx<0 )
			{
				// Returns the first matching row's index in the whole shared list, or -1 when the
				// sequence is below 1, the group id is below 1, or no row matches.
				if( seq>=1 && AppController.defaultInstance.documentItems.get(i).sequence==seq ) idx=i;
			}
		}

		return idx;
	}
	

	public int addItem(		// zwraca indeks pozycji zamówienia lub -1 jeśli nie udało się dodać pozycji
			int anSeq,
			int anStatus,
			String asName,
			String asCnCode,
			double adMargin,
			double adDiscountPercent,
			int anUnitId,
			String asUnitName,
			double adQuantity,
			int anGtuId,
			String asGtuName,
			int anTaxIndex,
			String asTaxName,
			String asTaxRateText,
			double adTaxRate,
			double adNetPrice,
			double adGrossPrice,
			double adNetTotal,
			double adGrossTotal,
			int anTaxKind,
			String asTaxRef,
			int anPriceMode)
	{
		int index=-1;
		
		// Fields not passed in, such as productId, productCode and extraCode, keep whatever a new
		// DocumentItem holds.
		DocumentItem item = new DocumentItem();

		item.GroupId = GroupId;
		// The sequence is stored as given, and duplicates are not rejected, so indexOfItem,
		// removeItem and applyInput then act on the first row with that sequence. nextSequence
		// gives a value that places the row after the group's others.
		item.sequence=anSeq;
		item.status=anStatus;
		item.name=asName;
		item.cnCode=asCnCode;
		item.margin=adMargin;
		item.discountPercent=adDiscountPercent;
		item.unitId=anUnitId;
		item.unitName=asUnitName;
		item.quantity=adQuantity;
		item.gtuId=anGtuId;
		item.gtuName=asGtuName;
		item.taxIndex=anTaxIndex;
		item.taxName=asTaxName;
		item.taxRateText=asTaxRateText;
		item.taxRate=adTaxRate;
		item.netPrice=adNetPrice;
		item.grossPrice=adGrossPrice;
		item.netTotal=adNetTotal;
		item.grossTotal=adGrossTotal;
		item.taxKind=anTaxKind;
		item.taxRef=asTaxRef;
		item.priceMode=anPriceMode;

		if( grossPrices>=1 ) item.grossPrices=true;
		else item.grossPrices=false;
		
		if( GroupId>=1 )
		{
			// Unlike indexOfItem, which gives a position in the whole shared list, this returns
			// the position within this group. With 3 rows already in the group, the new row gets
			// 3. Without a group id nothing is added and -1 is returned.
			if( AppController.defaultInstance.documentItems.add(item) ) index=countItems(false)-1;
		}
		
		return index;
	}
	
	
	/**
	 * Deletes the row outright, unlike expandGroup, which only marks rows -1. Returns false when
	 * seq is below 1 or no row of the group has it.
	 */
	public boolean removeItem( int seq ) // powoduje przesunięcie w dół rzędów poniżej tego co ma zostać usunięty
	{
		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId )
			{
				if( seq>=1 && AppController.defaultInstance.documentItems.get(i).sequence==seq )
				{
					// Only the first matching row is removed, and the method returns right away,
					// so the shift of later rows does not affect the loop.
					AppController.defaultInstance.documentItems.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	
	public boolean removeEmptyItem() // przeszukuje listę w poszukiwaniu pozycji, która nie ma żadnej wartościowej zawartości i jeśli coś znajdzie usunie ją z listy, zwraca wartość true tylko wtedy kiedy coś usuwa
	{
		// powoduje przesunięcie w dół rzędów poniżej tego co zostanie usunięty
		
		if( countItems(false)<2 ) return false;
		
		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			DocumentItem item= AppController.defaultInstance.documentItems.get(i);
			
			String name=FormatUtils.defaultInstance.trimOrEmpty(item.name);
			
			// A row of this group is empty only when its trimmed name is blank and its prices,
			// totals and discount are all exactly zero. The guard above keeps the group's last row.
			if( item.GroupId==GroupId && name.length()<=0 &&
				item.netPrice==0 && item.grossPrice==0 &&
				item.netTotal==0 && item.grossTotal==0 &&
				item.discountPercent==0 )
					{
					// Only the first empty row found is removed, so each call removes at most one.
					AppController.defaultInstance.documentItems.remove(i);
					return true;
				}
		}
		return false;
	}

	
	public boolean expandGroup() // rozpakowywuje grupę jeśli wszystkie pozycje są aktywne lub gdy nie ma żadnych pozycji aktywnych; zwraca tru w wypadku jednego lub drugiego przypadku
	{
		// cleanupItems also calls this for "+KOR" and "+KOR2" documents, after deleting the marked
		// rows.
		boolean result=true;

		int nVisibleItems=countItems(false);	// przed rozpakowaniem

		// czy WSZYSTKIE elementy są aktywne?
		
		int nActiveItems=countItems(true);	// przed rozpakowaniem
		
		// Expansion runs only when the group has rows and every one is active: the originals are
		// marked -1 and active copies are appended. A group with no rows only resets the discount.
		// Any other mix returns false and changes nothing.
		if( nActiveItems>=1 && nActiveItems==nVisibleItems )
		{
			// n is read before any copy is appended, so both loops visit only the rows that were
			// there on entry.
			int n=AppController.defaultInstance.documentItems.size();

			// niszczymy oryginalne elementy
			
			for(int i=0; i<n; i++)
			{
				if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId )
				{
					// The originals are only marked, so they stay in the list until cleanupItems
					// deletes them.
					AppController.defaultInstance.documentItems.get(i).status=-1;
				}
			}
			
			// robimy nowe ale wcześniej wyliczamy następny wolny sequence i zapamiętujemy

			for(int i=0; i<n; i++)
			{
				int nextSequence=maxSequence()+1;
				
				if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId )
				{
					DocumentItem item=new DocumentItem();
					
					item=(DocumentItem)AppController.defaultInstance.documentItems.get(i).clone();
					item.status=0;		// aktywny element
					// Sequence is the group's current maximum plus one plus the row's position in
					// the shared list, and the maximum already includes the copies added here.
					// With group rows at positions 0 and 1 holding sequences 1 and 2, the copies
					// get 3 (2+1+0) and then 5 (3+1+1), so numbers stay unique and rising but can
					// leave gaps.
					item.sequence=nextSequence+i;
					
					// Copies go to the end of the shared list, after the rows of every other
					// group.
					AppController.defaultInstance.documentItems.add(item);
				}
			}
			
			// kasujemy rabat
			paidAmount=0;
		}
		else if( nActiveItems==0 && nActiveItems==nVisibleItems )
		{
			paidAmount=0;
		}
		else result=false;

		return result;
	}
	
	public final int maxSequence()
	{
		// Rows of every status count, including rows marked -1. Returns 0 when the group has no
		// rows or no id.
		int seq=0;
		
		for ( int j=0; j<AppController.defaultInstance.documentItems.size(); j++)
		{
				if( GroupId>=1 && AppController.defaultInstance.documentItems.get(j).GroupId==GroupId &&
				    AppController.defaultInstance.documentItems.get(j).sequence>=seq ) seq=AppController.defaultInstance.documentItems.get(j).sequence;
		}

		return seq;
	}
	
	
	public final int assignNewGroupId() // tworzy numer unikatowy w obrębie tablicy
	{
		// This also resets the filter fields, so callers lose them as a side effect.
		clearFilter();
		
		// Starting from 0 means ids below 1 in the list never lower the result.
		GroupId=0;

		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			if( AppController.defaultInstance.documentItems.get(i).GroupId>=GroupId ) GroupId=AppController.defaultInstance.documentItems.get(i).GroupId;
		}

		// The id is the largest group id in the shared list plus one, and 1 for an empty list.
		// With rows holding ids 1, 1 and 3 the result is 4. Two instances created before either
		// adds rows receive the same id.
		GroupId=GroupId+1;
			
		return GroupId;
	}
	
	
	public int nextSequence() // oblicza numer kolejnej pozycji, przy założeniu, że wstawiamy rekord na koniec
	{
		int seq=0;

		for ( int j=0; j<AppController.defaultInstance.documentItems.size(); j++)
		{
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(j).GroupId==GroupId &&
				AppController.defaultInstance.documentItems.get(j).sequence>=seq ) seq=AppController.defaultInstance.documentItems.get(j).sequence;
		}
		
		// Same scan as maxSequence, so this always equals maxSequence()+1.
		return seq+1;
	}
	
	public void cleanupItems() // usuwa wszystkie rekordy oznaczone jako status<=-1
	{
		int n=AppController.defaultInstance.documentItems.size();
		
		// Each pass removes at most one marked row and restarts the scan, so n passes are enough
		// to remove every marked row.
		for ( int i=0; i<n; i++)
		{
			int m=AppController.defaultInstance.documentItems.size();	// liczba może się zmienić w poniższej pętli
			
			for( int j=0; j<m; j++ )
			{
				// Only rows of this group with status -1 or lower are removed. Marked rows of
				// other groups stay.
				if( GroupId>=1 && AppController.defaultInstance.documentItems.get(j).GroupId==GroupId && AppController.defaultInstance.documentItems.get(j).status<=-1)
				{
					AppController.defaultInstance.documentItems.remove(j);
					break;
				}
			}
		}
		
		// For these record types expandGroup may mark the remaining rows -1 again and append
		// active copies, so marked rows can be left in the list after this call.
		if( documentTypeCode.equals("+KOR") || documentTypeCode.equals("+KOR2") ) expandGroup();
	}
	
	/**
	 * filterCustomerId and filterProductId are not reset here, so they survive both this call and
	 * the clearFilter inside assignNewGroupId.
	 */
	public void clearFilter()
	{
		filterIssueDateFrom="";
		filterIssueDateTo="";
		filterSaleDateFrom="";
		filterSaleDateTo="";
		filterType="";

		// The value -1 means "not entered" for these three fields. hasFilter counts filterStatus from 0
		// up, but filterLabel and filterPayType only from 1 up.
		filterStatus=-1;
		filterLabel=-1;
		filterSearch="";
		filterNetFrom=0;
		filterNetTo=0;
		filterGrossFrom=0;
		filterGrossTo=0;
		
		filterPayType=-1;
		
		filterSummary=false;
		filterSummaryNoProforma=false;
		filterSummaryNoStatus05=false;
	}
	
	
	/**
	 * The summary flags and the customer and product ids are not checked, so a filter made only of
	 * them counts as none, and InvoiceDefinitionsFragment.clearSearch then sends no reload.
	 */
	public boolean hasFilter()
	{
		// czy w bieżącym rekordzie coś już wprowadzono?

		if( FormatUtils.defaultInstance.trimOrEmpty(filterIssueDateFrom).length()>=1 ) return true;
		if( FormatUtils.defaultInstance.trimOrEmpty(filterIssueDateTo).length()>=1 ) return true;
		if( FormatUtils.defaultInstance.trimOrEmpty(filterSaleDateFrom).length()>=1 ) return true;
		if( FormatUtils.defaultInstance.trimOrEmpty(filterSaleDateTo).length()>=1 ) return true;
		if( FormatUtils.defaultInstance.trimOrEmpty(filterType).length()>=1 ) return true;
		if( FormatUtils.defaultInstance.trimOrEmpty(filterSearch).length()>=1 ) return true;
		if( filterStatus>=0 ) return true;
		if( filterLabel>=1 ) return true;
		if( filterPayType>=1 ) return true;
		
		// Any nonzero bound counts, including a negative one.
		if( filterNetFrom!=0 || filterNetTo!=0 || filterGrossFrom!=0 || filterGrossTo!=0 ) return true;
		
		return false;
	}
	
	public void applyInput( int seq, Product product, int useGrossPrices )
	{
		// The row is located by sequence first, and the loop below only matches that single
		// position.
		int index=indexOfItem( seq );
		
		for(int i=0; i<AppController.defaultInstance.documentItems.size(); i++)
		{
			// The index from indexOfItem is a position in the shared list. If the sequence is not
			// found, or product is null, no row changes.
			if( GroupId>=1 && AppController.defaultInstance.documentItems.get(i).GroupId==GroupId && i==index )
			{
				if( product!=null )
				{
					// Status 0 makes the row active, so a row marked -1 is revived when a product
					// is applied to it.
					AppController.defaultInstance.documentItems.get(i).status = 0;
					AppController.defaultInstance.documentItems.get(i).name = FormatUtils.defaultInstance.trimOrEmpty(product.name);
					AppController.defaultInstance.documentItems.get(i).productId = product.id;
					AppController.defaultInstance.documentItems.get(i).productCode = FormatUtils.defaultInstance.trimOrEmpty(product.symbol);
					AppController.defaultInstance.documentItems.get(i).extraCode = FormatUtils.defaultInstance.trimOrEmpty(product.prCode);
					AppController.defaultInstance.documentItems.get(i).cnCode = FormatUtils.defaultInstance.trimOrEmpty( product.cnCode);
					// Applying a product resets margin and discount to 0 and, below, quantity to
					// 1, overwriting what the row held.
					AppController.defaultInstance.documentItems.get(i).margin = 0;
					AppController.defaultInstance.documentItems.get(i).discountPercent = 0;
	
					String unitName = FormatUtils.defaultInstance.trimOrEmpty(product.unitSymbol);
					// The row keeps the trimmed unit symbol as its unitName next to whatever id
					// the dictionary lookup returns. The tax fields below follow the same pattern
					// with the VAT symbol.
					int unitId = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.units_, unitName);
					AppController.defaultInstance.documentItems.get(i).unitId = unitId;
					AppController.defaultInstance.documentItems.get(i).unitName = unitName;
					
					AppController.defaultInstance.documentItems.get(i).quantity = 1;
					AppController.defaultInstance.documentItems.get(i).gtuId = product.gtuId;
					AppController.defaultInstance.documentItems.get(i).gtuName = DictionaryLoader.instance.getNameById(DictionaryLoader.DictionaryKind.gtu_, product.gtuId);

					String taxName = FormatUtils.defaultInstance.trimOrEmpty(product.vatSymbol);
					int taxIndex = DictionaryLoader.instance.findIdByName(DictionaryLoader.DictionaryKind.taxrates_, taxName);
					String taxRateText = DictionaryLoader.instance.lookupName(DictionaryLoader.DictionaryKind.taxrates_, taxIndex);
					double taxRate = DictionaryLoader.instance.getRateValue(DictionaryLoader.DictionaryKind.taxrates_, taxIndex);

					AppController.defaultInstance.documentItems.get(i).taxIndex = taxIndex;
					AppController.defaultInstance.documentItems.get(i).taxName = taxName;
					AppController.defaultInstance.documentItems.get(i).taxRateText = taxRateText;
					AppController.defaultInstance.documentItems.get(i).taxRate = taxRate;
					
					// A tax rate is a fraction, so rate+1 is the multiplier. In this branch the
					// gross price comes from the product: gross 123.00 at 0.23 gives net 100.00. A
					// negative rate falls through to the net branch.
					if( useGrossPrices>=1 && taxRate>=0 )
					{
						// bierzemy cenę brutto z rejestru, a cenę netto obliczamy na podstawie stawki
						
						double grossPrice=FormatUtils.defaultInstance.roundTo( product.grossPrice, 2 );
						double netPrice=FormatUtils.defaultInstance.roundTo( grossPrice/(taxRate+1), 2 );

						AppController.defaultInstance.documentItems.get(i).netPrice = netPrice;
						AppController.defaultInstance.documentItems.get(i).grossPrice = grossPrice;
					}
					else
					{
						double netPrice=FormatUtils.defaultInstance.roundTo( product.netPrice, 2 );
						// Net 100.00 at 0.23 gives gross 123.00. Both prices are rounded to 2
						// places.
						double grossPrice=FormatUtils.defaultInstance.roundTo( netPrice*(taxRate+1), 2 );
	
						AppController.defaultInstance.documentItems.get(i).netPrice = netPrice;
						AppController.defaultInstance.documentItems.get(i).grossPrice = grossPrice;
					}
					
					double quantity=AppController.defaultInstance.documentItems.get(i).quantity;
	
					// The quantity was set to 1 above, so these totals equal the prices. The
					// discount of 0 does not enter the totals.
					AppController.defaultInstance.documentItems.get(i).netTotal = FormatUtils.defaultInstance.roundTo( AppController.defaultInstance.documentItems.get(i).netPrice*quantity, 2 );
					AppController.defaultInstance.documentItems.get(i).grossTotal = FormatUtils.defaultInstance.roundTo( AppController.defaultInstance.documentItems.get(i).grossPrice*quantity, 2 );
	
					// taxKind, taxRef and priceMode go back to 0 or empty, dropping any values the
					// row held before.
					AppController.defaultInstance.documentItems.get(i).taxKind = 0;
					AppController.defaultInstance.documentItems.get(i).taxRef = "";
					// grossPrices is set false whatever useGrossPrices was, since that argument
					// only chose which price came from the product.
					AppController.defaultInstance.documentItems.get(i).grossPrices = false;
					AppController.defaultInstance.documentItems.get(i).priceMode = 0;
				}
			}
		}
	}
	
}
