<ROOT>
	<FOLDER>
		DESCR='Summary of the document'
		COND='hasAttr("name")'
		STEP_EXPR='1'
		FIRST_ITEM_ONLY
		FMT={
		}
		<BODY>
			<FOLDER>
				DESCR='It\'s nested\nin two lines'
				DISABLED
				FMT={
				}
			</FOLDER>
		</BODY>
	</FOLDER>
</ROOT>
